/*
 * Gathers UI and data helpers that screens call through one shared enum instance, which has no
 * fields of its own. Most methods look up child views in a root view by resource id and fill the
 * ones they find, skipping absent views. Card methods pick a card layout from a design string,
 * inflate it and fill contact or membership fields, loading images through an image loader.
 * inflatePostWithData binds a feed row through a tagged holder and rebinds the same row after a
 * like toggle. Other methods format timestamps, convert between dp and px, sort lists, and read
 * the stored token, user and notification setting from one shared preferences file.
 */
package com.meldetor.groupjump.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.meldetor.groupjump.BaseSlidingFragmentActivity;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.AttachmentAdapter;
import com.meldetor.groupjump.models.adapters.GroupFeedsAdapter;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Attachment;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.social.GroupFeedsActivity;
import com.meldetor.groupjump.social.LikersActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

public enum AppUtils {
	/**
	 * The only enum constant, so every caller reaches these helpers through
	 * AppUtils.sharedInstance.
	 */
	sharedInstance;
	
	public static final int MILLIS_PER_SEC = 1000;
	public static final int MILLIS_PER_MIN = MILLIS_PER_SEC * 60;
	public static final int MILLIS_PER_HR = MILLIS_PER_MIN * 60;
	public static final int MILLIS_PER_DAY = MILLIS_PER_HR * 24;
	/**
	 * The largest value, 604,800,000 ms, still fits in an int.
	 */
	public static final int MILLIS_PER_WEEK = MILLIS_PER_DAY * 7;
	
	/**
	 * Decodes a picked photo for a thumbnail at a reduced size, as a camera photo at full size may
	 * not fit in memory; null for an unreadable path.
	 */
	public Bitmap decodeThumbnail(String filePath) {
		// The first decode sets inJustDecodeBounds, so it reads only outWidth and outHeight and
		// allocates no pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Shrinks the longer side toward 256 px; e.g. a 4000x3000 photo gives 4000 / 256 = 15,
		// while a 200x100 image gives 0 and is clamped to 1, meaning full size.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
		// Must be reset before the second pass, or that call would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	@SuppressLint("SimpleDateFormat") 
	public String convertStringToReadableDate(String date) throws ParseException {	
		// The input must hold at least 19 characters in the form yyyy-MM-dd HH:mm:ss, with any
		// suffix such as fractions or a zone dropped; shorter input throws
		// StringIndexOutOfBoundsException. The dashes become slashes to match the pattern below,
		// and the time is read in the device's default time zone.
		StringBuffer sbDate = new StringBuffer();
		sbDate.append(date);
		String tmpDate = sbDate.substring(0, 19).toString();
		String nDate = tmpDate.replaceAll("-", "/");
		// parsing date to get epoch in milliseconds
		Long epoch = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(nDate).getTime();
		// Converting into readable date-time format without the seconds: the locale's short time
		// style, e.g. "10:20 AM", or "10:20" where the locale uses a 24-hour clock.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(epoch);
	}
	
	@SuppressLint("SimpleDateFormat") 
	public String makeReadableTimeFormat(String date) throws ParseException {
		// Parses the timestamp the same way as convertStringToReadableDate, then buckets the
		// elapsed seconds into a relative phrase.
		StringBuffer sbDate = new StringBuffer();
		sbDate.append(date);
		String tmpDate = sbDate.substring(0, 19).toString();
		String nDate = tmpDate.replaceAll("-", "/");
		// parsing date to get epoch in milliseconds
		Long epoch = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(nDate).getTime();
		String readableTime = "Just now";
		
		Date currentDate = new Date();
		// Elapsed whole seconds. A timestamp in the future gives a negative value, which falls
		// into the "Just now" branch.
		long diff = (currentDate.getTime() - epoch) / MILLIS_PER_SEC;
		long secs = diff;
		long mins = diff / 60;
		// The divisors are seconds per hour, day, week and a 30-day month, e.g. 5400 s gives 90
		// mins and 1 hour, so "1 hour ago".
		long hours = diff / 3600;
		long days = diff / 86400;
		long weeks = diff / 604800;
		long months = diff / 2592000;
		
		if (secs < 30) {
			readableTime = "Just now";
		} else if (secs < 60) {
			readableTime = "30 seconds ago";
		} else if (secs < 120) {
			readableTime = "a minute ago";
		} else if (mins < 60) {
			readableTime = mins + " minutes ago";
		} else if (hours < 24) {
			readableTime = hours + " " + (hours > 1 ? "hours" : "hour") + " ago";
		} else if (hours < 48) {
			readableTime = "a day ago";
		} else if (days < 7) {
			readableTime = days + " days ago";
		} else if (weeks < 5) {
			readableTime = weeks + " " + (weeks > 1 ? "weeks" : "week") + " ago";
		} else if (months < 12) {
			readableTime = months + " " + (months > 1 ? "months" : "month") + " ago";
		} else {
			readableTime = "more than a year ago";
		}
		
		return readableTime;
	}
	
	/**
	 * Returns null when rootView is null or holds no view with the given id. Otherwise it fills
	 * whichever of the title and subtitle text views exist inside the indicator.
	 */
	public View setUpInitialLoadingIndicator(View rootView, int initialLoadingIndicatorResId, String title, String subtitle) {
		View initialLoadingIndicatorView = null;
		
		if (rootView != null) {
			initialLoadingIndicatorView = rootView.findViewById(initialLoadingIndicatorResId);
			if (initialLoadingIndicatorView != null) {
				TextView subtitleTextView = (TextView) initialLoadingIndicatorView.findViewById(R.id.initialLoadingIndicatorSubtitle);
				if (subtitleTextView != null) {
					subtitleTextView.setText(subtitle);
				}
				
				TextView titleTextView = (TextView) initialLoadingIndicatorView.findViewById(R.id.initialLoadingIndicatorTitle);
				if (titleTextView != null) {
					titleTextView.setText(title);
				}				
			}
		}
		 
		return initialLoadingIndicatorView;
	}
	
	public View setUpNavigationBar(Context context, View rootView, int navBarResId) {
		
		// rootView must be non-null and must contain headerViewActionBarTitle, or this method
		// throws. The title is looked up in rootView, not inside the navigation bar.
		ViewGroup navigationBar = (ViewGroup) rootView.findViewById(navBarResId);
		// change font of navigation bar
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/maagkramp.ttf");
		TextView textView=(TextView) rootView.findViewById(R.id.headerViewActionBarTitle);
		textView.setTypeface(typeface);
		
		return navigationBar;
	}

	public View setUpQuickComposer(View rootView, int quickComposerResId, String hintText, String sendButtonText) {
		View quickComposerView = null;
		// The found view must be a ViewGroup or the cast throws. Only the hint of the edit text is
		// set here.
		quickComposerView = (ViewGroup) rootView.findViewById(quickComposerResId);
		if (quickComposerView != null) {
			EditText editText = (EditText) quickComposerView.findViewById(R.id.quickComposerEditText);
			if (editText != null) {
				editText.setHint(hintText);
			}				
		}
		return quickComposerView;
	}
	
	/**
	 * Compares case-insensitively, so "DESIGN03" selects card_design_3. Null or any unlisted value
	 * keeps card_default.
	 */
	public int getCardResourceTheme(String designNumber) {
		int resourceNumber = R.layout.card_default;
		
		if (designNumber != null) {
			if (designNumber.equalsIgnoreCase("design01")) {
				resourceNumber = R.layout.card_design_1;
			} else if (designNumber.equalsIgnoreCase("design02")) {
				resourceNumber = R.layout.card_design_2;
			} else if (designNumber.equalsIgnoreCase("design03")) {
				resourceNumber = R.layout.card_design_3;				
			} else if (designNumber.equalsIgnoreCase("design04")) {
				resourceNumber = R.layout.card_design_4;
			} else if (designNumber.equalsIgnoreCase("design05")) {
				resourceNumber = R.layout.card_design_5;
			} else if (designNumber.equalsIgnoreCase("design06")) {
				resourceNumber = R.layout.card_design_6;
			} else if (designNumber.equalsIgnoreCase("design07")) {
				resourceNumber = R.layout.card_design_7;
			} else if (designNumber.equalsIgnoreCase("design08")) {
				resourceNumber = R.layout.card_design_8;
			} else if (designNumber.equalsIgnoreCase("design09")) {
				resourceNumber = R.layout.card_design_9;
			} else if (designNumber.equalsIgnoreCase("design10")) {
				resourceNumber = R.layout.card_design_10;
			} else if (designNumber.equalsIgnoreCase("design11")) {
				resourceNumber = R.layout.card_design_11;
			}
		}
		
		return resourceNumber;
	}
	
	public void changeCardTextColor(String hexColor, ViewGroup cardView) {
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for text it cannot parse.
		int fontColor = Color.parseColor(hexColor);
		TextView textView;
		View nextChild;
		
		// Only direct children are visited, and only those whose class is exactly TextView.
		// Subclasses such as Button or EditText, and text views nested deeper, keep their color.
		for (int i = 0; i < cardView.getChildCount(); ++i) {
			nextChild = cardView.getChildAt(i);
			if (nextChild.getClass() == TextView.class) {
				textView = (TextView) nextChild;
				textView.setTextColor(fontColor);
			}
		}
	}
	
	public void inflateContactCardViewWithData(ContactCard card, Context context, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoader imageLoader = new ImageLoader(context);
		TextView fontTextView;
		ImageView ivAvatar;
		int resourceNumber = getCardResourceTheme(card.getDesignNumber());
		// With a non-null parent, LayoutInflater attaches the layout and returns the parent. The
		// lookups below therefore search the whole parent.
		View cardView = vi.inflate(resourceNumber, parent);
		
		// Name, email and avatar come from the jumper and are set only when one is present. The
		// card's other fields are always written.
		if (card.getJumper() != null) {
			fontTextView = (TextView) cardView.findViewById(R.id.tvFullName);		
			if (fontTextView != null) {
				fontTextView.setText(card.getJumper().getFullName());
			}		
			fontTextView = (TextView) cardView.findViewById(R.id.tvEmail);				
			if (fontTextView != null) {
				fontTextView.setText(card.getJumper().getEmail());
			}
			ivAvatar = (ImageView) cardView.findViewById(R.id.ivAvatar);
			imageLoader.displayImage(card.getJumper().getAvatar(), ivAvatar);			
		}
		// The position field shows the card subtitle, and further down the company field shows the
		// card title.
		fontTextView = (TextView) cardView.findViewById(R.id.tvPosition);		
		if (fontTextView != null) {
			fontTextView.setText(card.getSubtitle());
		}		
		fontTextView = (TextView) cardView.findViewById(R.id.tvLandline);				
		if (fontTextView != null) {
			fontTextView.setText(card.getTelNumber());
		}		
		fontTextView = (TextView) cardView.findViewById(R.id.tvAddress);				
		if (fontTextView != null) {
			fontTextView.setText(card.getAddress());
		}		
		fontTextView = (TextView) cardView.findViewById(R.id.tvCompany);				
		if (fontTextView != null) {
			fontTextView.setText(card.getTitle());
		}		
		fontTextView = (TextView) cardView.findViewById(R.id.tvWebsite);				
		if (fontTextView != null) {
			fontTextView.setText(card.getWebsite());
		}
		
		ivAvatar = (ImageView) cardView.findViewById(R.id.ivBackground);
		imageLoader.displayImage(card.getFrontImagePath(), ivAvatar);
	}
	
	public void inflateMembershipCardViewWithData(MembershipCard card, Context context, ViewGroup parent) {
		// Unlike the contact variant, null arguments simply return without inflating anything.
		if (card == null || context == null || parent == null) {
			return;
		}		
		LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resourceNumber = getCardResourceTheme(card.getDesignNumber());
		View view = vi.inflate(resourceNumber, parent);
		ImageLoader imageLoader = new ImageLoader(context);
		TextView textView = null;
		ImageView ivAvatar = null;
		
		if (card.getJumper() != null) {
			textView = (TextView) view.findViewById(R.id.tvFullName);		
			if (textView != null) {
				textView.setText(card.getJumper().getFullName());
			}		
			// For membership cards the website slot shows the jumper's email.
			textView = (TextView) view.findViewById(R.id.tvWebsite);				
			if (textView != null) {
				textView.setText(card.getJumper().getEmail());
			}
			ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
			imageLoader.displayImage(card.getJumper().getAvatar(), ivAvatar);
		}
		if (card.getCompany() != null) {
			textView = (TextView) view.findViewById(R.id.tvCompany);			
			if (textView != null) {
				textView.setText(card.getCompany().getName());			
			}			
			// The email slot is blanked whenever a company is set, and the company name goes in
			// the company slot.
			textView = (TextView) view.findViewById(R.id.tvEmail);				
			if (textView != null) {
				textView.setText("");
			}
		}
		// The position slot shows the membership number instead of a subtitle.
		textView = (TextView) view.findViewById(R.id.tvPosition);		
		if (textView != null) {
			textView.setText(card.getMembershipNumber());
		}
		textView = (TextView) view.findViewById(R.id.tvLandline);				
		if (textView != null) {
			textView.setText(card.getTelNumber());
		}
		textView = (TextView) view.findViewById(R.id.tvAddress);				
		if (textView != null) {
			textView.setText(card.getAddress());
		}
		
		ivAvatar = (ImageView) view.findViewById(R.id.ivBackground);
		imageLoader.displayImage(card.getFrontImagePath(), ivAvatar);
	}
	
	/**
	 * Divides by the display density, e.g. 300 px at density 2.0 gives 150 dp. convertDpToPx does
	 * the inverse.
	 */
	public float convertPxToDp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;		
		return px / density;
	}
	
	public float convertDpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return dp * density;
	}
	
	public float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	public DisplayMetrics getDisplayMetrics(WindowManager wm) {
		// Null when wm is null. Otherwise the metrics are filled from the default display.
		DisplayMetrics displayMetrics = null;
		if (wm != null) {
			displayMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displayMetrics);
		}
		return displayMetrics;
	}
	
	/**
	 * Returns 0 when the context, window manager or metrics are unavailable. getScreenPixelHeight
	 * follows the same pattern for height.
	 */
	public int getScreenPixelWidth(Context context) {
		int pixelWidth = 0;
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				DisplayMetrics displayMetrics = getDisplayMetrics(wm);
				if (displayMetrics != null) {
					pixelWidth = displayMetrics.widthPixels;
				}
			}
		}
		return pixelWidth;
	}
	
	public int getScreenPixelHeight(Context context) {
		int pixelHeight = 0;
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				DisplayMetrics displayMetrics = getDisplayMetrics(wm);
				if (displayMetrics != null) {
					pixelHeight = displayMetrics.heightPixels;
				}
			}
		}
		return pixelHeight;
	}
	
	public View getContactCardView(Card card, Context context) {
		TextView fontTextView;
		ImageView ivAvatar;
		LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resourceNumber = getCardResourceTheme(card.getDesignNumber());
		// Inflating with a null root leaves the view unattached and returns it, so the caller must
		// add it to a parent. Any Card subtype is accepted and filled like a contact card.
		View cardView = vi.inflate(resourceNumber, null);
		ImageLoader imageLoader = new ImageLoader(context);
		
		if (card.getJumper() != null) {
			fontTextView = (TextView) cardView.findViewById(R.id.tvFullName);		
			if (fontTextView != null) {
				fontTextView.setText(card.getJumper().getFullName());
			}		
			fontTextView = (TextView) cardView.findViewById(R.id.tvEmail);				
			if (fontTextView != null) {
				fontTextView.setText(card.getJumper().getEmail());
			}
			ivAvatar = (ImageView) cardView.findViewById(R.id.ivAvatar);
			imageLoader.displayImage(card.getJumper().getAvatar(), ivAvatar);
		}
		fontTextView = (TextView) cardView.findViewById(R.id.tvPosition);		
		if (fontTextView != null) {
			fontTextView.setText(card.getSubtitle());
		}		
		fontTextView = (TextView) cardView.findViewById(R.id.tvLandline);				
		if (fontTextView != null) {
			fontTextView.setText(card.getTelNumber());
		}		
		fontTextView = (TextView) cardView.findViewById(R.id.tvAddress);				
		if (fontTextView != null) {
			fontTextView.setText(card.getAddress());
		}		
		fontTextView = (TextView) cardView.findViewById(R.id.tvCompany);				
		if (fontTextView != null) {
			fontTextView.setText(card.getTitle());
		}		
		fontTextView = (TextView) cardView.findViewById(R.id.tvWebsite);				
		if (fontTextView != null) {
			fontTextView.setText(card.getWebsite());
		}
		
		ivAvatar = (ImageView) cardView.findViewById(R.id.ivBackground);
		imageLoader.displayImage(card.getFrontImagePath(), ivAvatar);
		return cardView;
	}

	/**
	 * A null list gives false. Otherwise the loop stops at the first jumper whose id matches the
	 * current user's id, ignoring case. The current user must be available from the network
	 * manager.
	 */
	public Boolean isItemLikedByUser(ArrayList<Jumper> jumpers){
		Boolean isLikeByUser = false;
		if (jumpers != null) {
			User user = AppNetworkManager.sharedInstance.getUser();
			for(Jumper jumper: jumpers){
				if(user.getId().equalsIgnoreCase(jumper.getId())){
					isLikeByUser = true;
				}
				if(isLikeByUser)
					break;
			}
		}
		return isLikeByUser;
	}
	
	public void inflatePostWithData(final Post post, final Context context, final View rowGroupPost) {
		if (post == null || context == null || rowGroupPost == null) {
			return;
		}
		AppImageLoader imageLoader = new AppImageLoader(context);
		final GroupFeedsAdapter.GroupPostHolder holder;
		// Reuses the holder tagged on the row so a recycled or rebound row skips the view lookups.
		// A row bound for the first time gets a new holder, filled by AppAdapterHelper and stored
		// as the tag.
		if (rowGroupPost.getTag() != null) {
			holder = (GroupFeedsAdapter.GroupPostHolder) rowGroupPost.getTag();
		} else {
			holder = new GroupFeedsAdapter.GroupPostHolder();
			AppAdapterHelper.sharedInstance.bindGroupPostHolder(holder, rowGroupPost);
			rowGroupPost.setTag(holder);
		}
		
		if (holder.imageView != null) {
			// post.getJumper() must be non-null, as it is read without a check here and for the
			// name below.
			imageLoader.displayImage(post.getJumper().getAvatar(), holder.imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		}
		
		if (holder.nameView != null){
			holder.nameView.setText(post.getJumper().getFullName());
		}
		
		if(holder.groupNameView != null){
			holder.groupNameView.setText(post.getGroup().getName());
			holder.groupNameView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Group group = post.getGroup();
					if(group == null){
						return;
					}
					// Skips navigation when the tapped view already belongs to a
					// GroupFeedsActivity. Otherwise it passes the group's id, cover, avatar and
					// name as extras under those keys.
					if (view.getContext().getClass() != GroupFeedsActivity.class) {						
						Intent intent = new Intent(context, GroupFeedsActivity.class);
						intent.putExtra("groupId", group.getId());
						intent.putExtra("coverPhoto", group.getCover());
						intent.putExtra("groupAvatar", group.getAvatar());
						intent.putExtra("groupName", group.getName());
						context.startActivity(intent);						
					}
				}
			});
		}
		
		if (holder.messageView != null){
			holder.messageView.setText(post.getMessage());
		}
		
		if (holder.dateView != null){
			holder.dateView.setText(post.getDate());
		}
		
		if(holder.actionButton != null){
			// The icon reflects the likes list at bind time. After a tap the row is rebound, so
			// the icon follows the list changed locally.
			if (isItemLikedByUser(post.getLikes())) {
				holder.actionButton.setBackgroundResource(R.drawable.ic_row_liked);
			} else {
				holder.actionButton.setBackgroundResource(R.drawable.ic_row_like);
			}
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
			
					Boolean isLikeByUser = AppUtils.sharedInstance.isItemLikedByUser(post.getLikes());
					User user = AppNetworkManager.sharedInstance.getUser();
					// Updates the local likes list right away: it removes the current user's
					// entry, or adds a Jumper built from the user and creates the list if it is
					// null.
					if (isLikeByUser) {						
						Jumper jumperToRemove = null;
						for (Jumper jumper : post.getLikes()) {
							if (jumper.getId().equals(user.getId())) {
								jumperToRemove = jumper;
							}
						}
						if (jumperToRemove != null) {
							post.getLikes().remove(jumperToRemove);
						}						
					} else {
						Jumper jumper = new Jumper();
						jumper.setAvatar(user.getAvatar());
						jumper.setId(user.getId());
						jumper.setFullName(user.getFullName());	
						
						if(post.getLikes() == null){
							post.setLikes(new ArrayList<Jumper>());
						}
						post.getLikes().add(jumper);
					}
					
					// Asks the network manager to toggle the like by post id, then rebinds this
					// same row so the icon, the liker avatars and the count show the list changed
					// above.
					AppNetworkManager.sharedInstance.toggleLikeUnlikePost(null, post.getId());
					AppUtils.this.inflatePostWithData(post, context, rowGroupPost);
				}
			});
		}
		
		if (holder.attachmentGallery != null) {
			if (post.getAttachments() != null && post.getAttachments().size() > 0) {
				// Thumbnail and original paths are collected in two passes that skip the same null
				// attachments. Index i therefore points to the same attachment in both lists,
				// which the photo viewer relies on via position.
				final ArrayList<String> attachmentThumbnailPaths = new ArrayList<String>(post.getAttachments().size());
				for (Attachment attachment : post.getAttachments()) {
					if (attachment != null) {
						attachmentThumbnailPaths.add(attachment.getThumbnail());
					}
				}
				
				final ArrayList<String> attachmentOriginalPaths = new ArrayList<String>(post.getAttachments().size());
				for (Attachment attachment : post.getAttachments()) {
					if (attachment != null) {
						attachmentOriginalPaths.add(attachment.getOriginal());
					}
				}
				
				int screenPixelWidth = AppUtils.sharedInstance.getScreenPixelWidth(context);
				int thumbnailSize = 0;
				// One attachment uses the full screen width; the px to dp to px round trip returns
				// it unchanged, e.g. 1080 px at density 3 gives 360 dp and back to 1080. Several
				// attachments subtract width / 4.8, e.g. 1080 - 225 = 855 px, so the gallery items
				// are square at that size.
				if (post.getAttachments().size() == 1) {
					thumbnailSize = (int) AppUtils.sharedInstance.convertDpToPx(context, screenPixelWidth / AppUtils.sharedInstance.getDensity(context));					
				} else {
					thumbnailSize = (int) AppUtils.sharedInstance.convertDpToPx(context, (screenPixelWidth / AppUtils.sharedInstance.getDensity(context)) - AppUtils.sharedInstance.convertPxToDp(context, (float) (screenPixelWidth / 4.8)));
				}
				holder.attachmentGallery.setAdapter(new AttachmentAdapter(context, attachmentThumbnailPaths, thumbnailSize, thumbnailSize, ImageView.ScaleType.CENTER_CROP, false));
				holder.attachmentGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// create and show photo viewer dialog fragment
						if (context instanceof SherlockFragmentActivity) {
							SherlockFragmentActivity activity = (SherlockFragmentActivity) context;
							FragmentManager fm = activity.getSupportFragmentManager();						
							PhotoViewerDialogFragment.createInstance(attachmentOriginalPaths, attachmentThumbnailPaths, position).show(fm, "photoViewer");
						}
					}
				});
				holder.attachmentGallery.setVisibility(View.VISIBLE);
			} else {
				holder.attachmentGallery.setVisibility(View.GONE);
			}
		}
		
		// likesViewGroup and likerHolder are used without null checks, so the bound row must
		// contain them.
		if (post.getLikes() != null && post.getLikes().size() > 0) {
			holder.likesViewGroup.setVisibility(View.VISIBLE);
			int maxNoOfLikesDisplay = 7;
			int noOfLikes = post.getLikes().size();
			int i = 0;
			// Shows at most seven liker avatars. The second loop continues from the same index and
			// hides every remaining slot in the holder's likes array.
			for (; i < noOfLikes && i < maxNoOfLikesDisplay; i++) {
				if (holder.likerHolder.likes[i] != null) {
					holder.likerHolder.likes[i].setVisibility(View.VISIBLE);
					imageLoader.displayImage(post.getLikes().get(i).getAvatar(), holder.likerHolder.likes[i]);
				}
			}
			
			for (; i < holder.likerHolder.likes.length; i++) {
				holder.likerHolder.likes[i].setVisibility(View.GONE);
			}
			
			// Example counts: 1 gives "1 likes this", 2 to 7 give e.g. "5 like this", and 10 gives
			// "and 3 others like", the count beyond the seven shown avatars.
			if (noOfLikes > 1 && noOfLikes <= maxNoOfLikesDisplay) {
				holder.likerHolder.noOfLikesView.setText(noOfLikes + " like this");	
			} else if (noOfLikes == 1) {
				holder.likerHolder.noOfLikesView.setText(noOfLikes + " likes this");
			} else {
				holder.likerHolder.noOfLikesView.setText("and " + (noOfLikes - maxNoOfLikesDisplay) + " others like");
			}
			
			holder.likesViewGroup.setClickable(true);
			holder.likesViewGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					
					// The post is registered in NotificationCenter under "note", with data key
					// "data", before LikersActivity is started.
					Notification note = new Notification();
					note.addData("data", post);
					NotificationCenter.INSTANCE.register("note", note);
					Intent intent = new Intent(context, LikersActivity.class);
					context.startActivity(intent);
				}	
			});
		} else {
			// With no likes, the whole liker area and each non-null avatar slot are hidden, so a
			// recycled row shows no avatars left over from another post.
			holder.likesViewGroup.setVisibility(View.GONE);
			for (ImageView imageView : holder.likerHolder.likes) {
				if (imageView != null) {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Decodes HTML4 entities, e.g. "&amp;" becomes "&".
	 */
	public String cleanText(String text) {
		// Uses Apache Commons Lang, which returns null for a null input.
		return StringEscapeUtils.unescapeHtml4(text);
	}
	
	public void changeTextViewFont(Context context, View rootView, int textViewResId, String fontName) {
		// fontName is an asset path passed to Typeface.createFromAsset. A null or empty name
		// leaves the view untouched.
		if (context == null || rootView == null || fontName == null || fontName.length() == 0) {
			return;
		}
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);		
		
		View rawTextView = rootView.findViewById(textViewResId);

		if (rawTextView != null) {
			// Only a view whose class is exactly TextView gets the font; subclasses are skipped.
			if (rawTextView.getClass() == TextView.class) {
				if (typeface != null) {
					TextView textView = (TextView) rawTextView;
					textView.setTypeface(typeface);
				}
			}			
		}
	}
	
	public View setUpCoverHeaderView(LayoutInflater inflater, final Context context, View rootView, int layoutResId, int layoutRootResId, int userFullNameResId, int dateResId, int coverPhotoResId, int avatarResId, String userFullName, String date, String avatar, final String coverPhoto, final FragmentManager fragmentManager) {
		View headerView = null;
		
		// The header is built only when the inflater, root, name, avatar and cover are non-null;
		// otherwise null is returned. The date may be null.
		if (inflater != null && rootView != null && userFullName != null && avatar != null && coverPhoto != null) {
			// If the root container is found, the header is attached to it and that container is
			// returned. If it is missing, the header comes back unattached.
			headerView = inflater.inflate(layoutResId, (ViewGroup) rootView.findViewById(layoutRootResId));
			
			if (headerView != null) {
				TextView userFullNameTextView = (TextView) headerView.findViewById(userFullNameResId);
				if (userFullNameTextView != null) {
					userFullNameTextView.setText(userFullName);
				}
				TextView dateTextView = (TextView) headerView.findViewById(dateResId);
				if (dateTextView != null) {
					dateTextView.setText(date);
				}
				
				ImageView coverPhotoImageView = (ImageView) headerView.findViewById(coverPhotoResId);
				AppImageLoader imageLoader = new AppImageLoader(context);
				if (coverPhotoImageView != null) {
					// Prefers the image loader held by the application and falls back to a loader
					// created for this call. The avatar below always uses the local loader.
					if (GroupJumpApplication.getImageLoader() != null) {
						GroupJumpApplication.getImageLoader().displayImage(coverPhoto, coverPhotoImageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
					} else {
						imageLoader.displayImage(coverPhoto, coverPhotoImageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
					}
					
					coverPhotoImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FragmentManager fm = null;
							
							// Uses the activity's own fragment manager only when the context class
							// directly extends FragmentActivity or BaseSlidingFragmentActivity.
							// Any other context uses the passed manager, which the shorter
							// overload sets to null, so the tap then does nothing.
							if (context.getClass().getSuperclass() == FragmentActivity.class
									|| context.getClass().getSuperclass() == BaseSlidingFragmentActivity.class) {
								FragmentActivity activity = (FragmentActivity) context;
								fm = activity.getSupportFragmentManager();
							} else {
								fm = fragmentManager;
							}
							if (fm != null) {
								ArrayList<String> attachmentOriginalPaths = new ArrayList<String>(1);
								ArrayList<String> attachmentThumbnailPaths = new ArrayList<String>(1);
								// The cover path serves as both the original and the thumbnail of
								// a one-item list opened at index 0.
								attachmentOriginalPaths.add(coverPhoto);
								attachmentThumbnailPaths.add(coverPhoto);
								PhotoViewerDialogFragment.createInstance(attachmentOriginalPaths, attachmentThumbnailPaths, 0).show(fm, "photoViewer");
							}							
						}
					});
				}
				
				ImageView userAvatarImageView = (ImageView) headerView.findViewById(avatarResId);
				if (userAvatarImageView != null) {
					imageLoader.displayImage(avatar, userAvatarImageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
				}				
			}
		}		
		
		return headerView;
	}
	
	public View setUpCoverHeaderView(LayoutInflater inflater, final Context context, View rootView, int layoutResId, int layoutRootResId, int userFullNameResId, int dateResId, int coverPhotoResId, int avatarResId, String userFullName, String date, String avatar, String coverPhoto) {
		// Same as the full version, but passes a null fragment manager.
		return setUpCoverHeaderView(inflater, context, rootView, layoutResId, layoutRootResId, userFullNameResId, dateResId, coverPhotoResId, avatarResId, userFullName, date, avatar, coverPhoto, null);
	}
	
	/**
	 * Shows the first action bar button and routes clicks to the callback with actionCode.
	 * Returns null if the callback, root, or layout is missing.
	 */
	public View setUpActionBarItem1(OnClickActionBarItemListener.OnClickActionBarItemCallback callback, View rootView, int actionBarResId, int actionCode, String actionBarItem1Text) {
		ViewGroup actionBarLayout = null;
		if (callback != null && rootView != null) {
			actionBarLayout = (ViewGroup) rootView.findViewById(actionBarResId);
			if (actionBarLayout != null) {
				Button actionBarItem1 = (Button) actionBarLayout.findViewById(R.id.headerViewActionBarMenu1);			
				if (actionBarItem1 != null) {
					actionBarItem1.setVisibility(View.VISIBLE);
					actionBarItem1.setText(actionBarItem1Text);			
					// The listener is built from the callback and actionCode. Each call replaces
					// any earlier listener on the button.
					actionBarItem1.setOnClickListener(new OnClickActionBarItemListener(callback, actionCode));
				}
			}
		}
		return actionBarLayout;
	}
	
	public void sortJumperFromAtoZ(ArrayList<Jumper> jumpers) {
		// Sorts in place by first name, ignoring case. Lists with fewer than two items are left
		// alone. Collections.sort is stable, so equal names keep their order.
		if (jumpers != null && jumpers.size() > 1) {
			Collections.sort(jumpers, new Comparator<Jumper>() {
				@Override
				public int compare(Jumper jumper1, Jumper jumper2) {
					return jumper1.getFirstName().compareToIgnoreCase(jumper2.getFirstName());
				}				
			});
		}
	}
	
	public void sortAllContactCardsFromAtoZ(ArrayList<Card> cards) {
		if (cards != null) {
			// Every card must have a jumper with a full name, since each comparison reads them
			// without checks.
			Collections.sort(cards, new Comparator<Card>() {
				@Override
				public int compare(Card c1, Card c2) {
					return c1.getJumper().getFullName().compareToIgnoreCase(c2.getJumper().getFullName());
				}				
			});
		}
	}
	
	public void sortMembershipCardsFromAtoZ(ArrayList<Card> cards) {
		if (cards != null) {
			Collections.sort(cards, new Comparator<Card>() {
				@Override
				public int compare(Card c1, Card c2) {
					// Every element must be a MembershipCard with a company name, or the cast or
					// name lookup throws during the sort.
					MembershipCard m1 = (MembershipCard) c1;
					MembershipCard m2 = (MembershipCard) c2;
					return m1.getCompany().getName().compareToIgnoreCase(m2.getCompany().getName());
				}				
			});
		}
	}	

	// reads the stored access token from shared preferences; empty when none is stored
	public String getAccessTokenFromSharedPreferences(Context context) {
		String accessToken = "";
		
		if (context != null) {
			// The same private preferences file holds the token, user info and notification flag
			// read below.
			SharedPreferences sharedPreferences = context.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE);
			accessToken = sharedPreferences.getString("accessToken", "");			
		}				
		
		return accessToken;
	}
	
	public User getUserInfoFromSharedPreferences(Context context) {
		User user = null;
		
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE);
			// The user is stored as a JSON string and rebuilt with Gson. The result is null when
			// the context is null or nothing is stored.
			String jsonUserInfo = sharedPreferences.getString("userInfo", "");
			if (jsonUserInfo != null && jsonUserInfo.length() > 0) {
				Gson gson = new Gson();
				user = gson.fromJson(jsonUserInfo, User.class);
			}
		}
		return user;
	}
	
	public boolean isNotificationEnabledFromSharedPreferences(Context context) {
		boolean notification = true;
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE);
			// Notifications count as enabled when the flag was never saved or the context is null.
			notification = sharedPreferences.getBoolean("notificationEnabled", true);
		}
		return notification;
	}
	
	public PhotoViewerDialogFragment.PhotoViewerDetail convertToPhotoViewerDetail(Post post) {
		PhotoViewerDialogFragment.PhotoViewerDetail photoViewerDetail = null;
		if (post != null) {
			photoViewerDetail = new PhotoViewerDialogFragment.PhotoViewerDetail();
			Jumper jumper = post.getJumper();
			if (jumper != null) {						
				photoViewerDetail.setTitle(jumper.getFullName());
				photoViewerDetail.setAvatar(jumper.getAvatar());
			}
			Group group = post.getGroup();
			if (group != null) {
				// The subtitle is set only when the post has a group, as "posted on" followed by
				// the group name.
				photoViewerDetail.setSubtitle("posted on " + group.getName());
			}
			photoViewerDetail.setMessage(post.getMessage());
			photoViewerDetail.setDate(post.getDate());
			// Counts are passed as strings: the likes list size, or "0" when the list is null or
			// empty.
			if (post.getLikes() != null && post.getLikes().size() != 0) {
				photoViewerDetail.setNumberOfLikes(post.getLikes().size() + "");
			} else {
				photoViewerDetail.setNumberOfLikes(0 + "");
			}
			photoViewerDetail.setNumberOfComments(post.getActualTotalComments() + "");
		}
		return photoViewerDetail;
	}
	
	public void hideSoftKeyboard(Context context, View view) {
		if (context != null && view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Uses the given view's window token; flag 0 requests no special hide behavior.
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}		 
	}
}
