/*
 * Shows a full-screen dialog that pages through photos and can also show a panel of details about
 * them. A caller builds it with one of the two createInstance methods, which put paired lists of
 * image and placeholder URLs, a starting index and an optional PhotoViewerDetail into the
 * arguments bundle. onCreateView reads those arguments back, attaches MyPagerAdapter to the
 * ViewPager, and fills the details panel when a detail was given. The adapter gives each page its
 * own PhotoViewerDetailFragment, built from the URL pair at that position.
 */
package com.meldetor.groupjump.helpers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;

import java.util.ArrayList;

/**
 * Allows the user to scroll through a list of photos with an optional description.
 *
 */
public class PhotoViewerDialogFragment extends DialogFragment {

	// The fragments inside this view pager will display a photo
	// and the wrapping DialogFragment will display a description
	private ViewPager viewPager;
	/**
	 * Paired by index with placeholderUrls, so position i in one list goes with position i in the
	 * other; both are filled from the arguments each time onCreateView runs.
	 */
	private ArrayList<String> imageUrls;	
	private ArrayList<String> placeholderUrls;
	/**
	 * Starting page; onCreateView only applies it when it falls inside the image list.
	 */
	private int selectedIndex;
	private MyPagerAdapter adapter;
	
	// Argument keys for this dialog fragment
	private static String IMAGE_URLS_BUNDLE_KEY = "imageUrls";
	private static String PLACEHOLDER_URLS_BUNDLE_KEY = "placeholderUrls";
	private static String SELECTED_INDEX_BUNDLE_KEY = "selectedIndex";
	private static String PHOTO_VIEWER_DETAIL_KEY = "photoViewerDetail";
	
	/**
	 * Holds the texts for the details panel; the likes and comments counts are kept as strings and
	 * shown as given. It implements Parcelable so it can travel inside the arguments bundle.
	 */
	public static class PhotoViewerDetail implements Parcelable {

		private String title;
		private String subtitle;
		private String date;
		private String numberOfLikes;
		private String numberOfComments;
		private String message;
		private String avatar;
		
		public PhotoViewerDetail() {
			
		}
		
		/**
		 * For parcelable interface
		 */
		public PhotoViewerDetail(Parcel in) {
			// Fields are read in the same order writeToParcel writes them; reordering only one
			// side would put each value into the wrong field.
			title = in.readString();
			subtitle = in.readString();
			date = in.readString();
			numberOfLikes = in.readString();
			numberOfComments = in.readString();
			message = in.readString();
			avatar = in.readString();
		}
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getNumberOfLikes() {
			return numberOfLikes;
		}

		public void setNumberOfLikes(String numberOfLikes) {
			this.numberOfLikes = numberOfLikes;
		}

		public String getNumberOfComments() {
			return numberOfComments;
		}

		public void setNumberOfComments(String numberOfComments) {
			this.numberOfComments = numberOfComments;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Every field is written, even when null, so the read order stays aligned
			dest.writeString(title);
			dest.writeString(subtitle);
			dest.writeString(date);
			dest.writeString(numberOfLikes);
			dest.writeString(numberOfComments);
			dest.writeString(message);
			dest.writeString(avatar);
		}
		
		/**
		 * The bundle uses CREATOR to rebuild the detail from its parcel when it restores the
		 * fragment's arguments.
		 */
		public static final Parcelable.Creator<PhotoViewerDetail> CREATOR = new Parcelable.Creator<PhotoViewerDetail>() {
		    public PhotoViewerDetail createFromParcel(Parcel in) {
		        return new PhotoViewerDetail(in);
		    }

		    public PhotoViewerDetail[] newArray(int size) {
		        return new PhotoViewerDetail[size];
		    }
		};
	}
	
	/**
	 * Builds a viewer with no details panel; the detail key is left out of the bundle.
	 */
	public static PhotoViewerDialogFragment createInstance(ArrayList<String> imageUrls, ArrayList<String> placeholderUrls, int selectedIndex) {
		PhotoViewerDialogFragment dialogFragment = new PhotoViewerDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(IMAGE_URLS_BUNDLE_KEY, imageUrls);
		bundle.putStringArrayList(PLACEHOLDER_URLS_BUNDLE_KEY, placeholderUrls);
		bundle.putInt(SELECTED_INDEX_BUNDLE_KEY, selectedIndex);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}
	
	/**
	 * Same as the overload above, except that a non-null detail is stored under
	 * PHOTO_VIEWER_DETAIL_KEY; a null detail gives the same result as the other overload.
	 */
	public static PhotoViewerDialogFragment createInstance(ArrayList<String> imageUrls, ArrayList<String> placeholderUrls, int selectedIndex, PhotoViewerDetail detail) {
		PhotoViewerDialogFragment dialogFragment = new PhotoViewerDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(IMAGE_URLS_BUNDLE_KEY, imageUrls);
		bundle.putStringArrayList(PLACEHOLDER_URLS_BUNDLE_KEY, placeholderUrls);
		bundle.putInt(SELECTED_INDEX_BUNDLE_KEY, selectedIndex);
		if (detail != null) {
			bundle.putParcelable(PHOTO_VIEWER_DETAIL_KEY, detail);
		}
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the full_screen_dialog style rather than the default dialog theme.
		return new Dialog(getActivity(), R.style.full_screen_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no arguments bundle the lists stay null, so no adapter is set and the pager stays
		// empty.
		Bundle bundle = getArguments();
		PhotoViewerDetail photoViewerDetail = null;
		if (bundle != null) {
			imageUrls = bundle.getStringArrayList(IMAGE_URLS_BUNDLE_KEY);
			placeholderUrls = bundle.getStringArrayList(PLACEHOLDER_URLS_BUNDLE_KEY);
			selectedIndex = bundle.getInt(SELECTED_INDEX_BUNDLE_KEY);
			if (bundle.containsKey(PHOTO_VIEWER_DETAIL_KEY)) {
				photoViewerDetail = (PhotoViewerDetail) bundle.get(PHOTO_VIEWER_DETAIL_KEY);
			}
		}
	    View view = inflater.inflate(R.layout.dialog_fragment_photo_viewer, container, false);
	    
	    viewPager = (ViewPager) view.findViewById(R.id.dialogFragmentPhotoViewerViewPager);
	    Button btnDone = (Button) view.findViewById(R.id.button_done);
		btnDone.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PhotoViewerDialogFragment.this.dismiss();
			}
		});
	    
	    // selectedIndex only matters once an adapter is set.
	    if (imageUrls != null && placeholderUrls != null && viewPager != null) {
		    adapter = new MyPagerAdapter(getChildFragmentManager(), imageUrls, placeholderUrls);
			viewPager.setAdapter(adapter);
			
			// With 3 images and 3 placeholders, index 2 moves to the third page, while index 3 or
			// -1 is ignored and the pager stays on page 0.
			if (imageUrls.size() == placeholderUrls.size() && selectedIndex >= 0 && selectedIndex < imageUrls.size()) {
				viewPager.setCurrentItem(selectedIndex, true);
			}
	    }
	    
	    if (photoViewerDetail != null) {

		    // The toggle view and the details layout are only made visible, and only get a click
		    // listener, when a detail was passed in.
		    final View toggleView = view.findViewById(R.id.dialogFragmentPhotoViewerToggleLayout);
		    final View detailsLayout = view.findViewById(R.id.dialogFragmentPhotoViewerDetailsLayout);
		    View likesCommentsLayout = view.findViewById(R.id.dialogFragmentPhotoViewerLikesCommentsLayout);
		    detailsLayout.setVisibility(View.VISIBLE);
		    toggleView.setVisibility(View.VISIBLE);
		    
		    toggleView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getActivity() is null once the fragment is detached, and loadAnimation needs
					// a context, so a late click does nothing.
					if (getActivity() != null) {
						if (detailsLayout.getVisibility() == View.VISIBLE) {
							Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
									android.R.anim.fade_out);
							detailsLayout.startAnimation(fadeOutAnimation);
							// INVISIBLE rather than GONE keeps the panel's space, so the layout
							// does not shift while the panel fades.
							detailsLayout.setVisibility(View.INVISIBLE);
						}
						else {
							Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
									android.R.anim.fade_in);
							detailsLayout.startAnimation(fadeInAnimation);
							detailsLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		    
		    // Both counts must be present. Only the exact string "1" gets the singular form: "1"
		    // gives "1 like", while "0" or "12" give "0 likes" or "12 likes".
		    if (photoViewerDetail.getNumberOfComments() != null && photoViewerDetail.getNumberOfLikes() != null) {
			    TextView noOfLikes = (TextView) view.findViewById(R.id.dialogFragmentPhotoViewerLikesTextView);
			    TextView noOfComments = (TextView) view.findViewById(R.id.dialogFragmentPhotoViewerCommentsTextView);
			    
			    String likes = photoViewerDetail.getNumberOfLikes();
			    String comments = photoViewerDetail.getNumberOfComments();
			    String likesText = likes.equals("1") ? (likes + " like") : (likes + " likes");
			    String commentsText = comments.equals("1") ? (comments + " comment") : (comments + " comments");
			    
			    noOfLikes.setText(likesText);
			    noOfComments.setText(commentsText);
		    }
		    else {
		    	// If either count is missing, the whole likes and comments row is removed.
		    	likesCommentsLayout.setVisibility(View.GONE);
		    }
		    
			TextView nameTV = (TextView) view.findViewById(R.id.dialogFragmentPhotoViewerNameTextView);
	    	ImageView avatar = (ImageView) view.findViewById(R.id.dialogFragmentPhotoViewerAvatarImageView);
		    TextView date = (TextView) view.findViewById(R.id.dialogFragmentPhotoViewerDateTextView);
		    TextView subtitle = (TextView) view.findViewById(R.id.dialogFragmentPhotoViewerSubtitleTextView);
		    TextView message = (TextView) view.findViewById(R.id.dialogFragmentPhotoViewerMessageTextView);

		    nameTV.setText(photoViewerDetail.getTitle());
		    
		    // Uses the application's shared image loader when it exists; otherwise a new
		    // AppImageLoader is built on the current activity for this one avatar.
		    if (GroupJumpApplication.getImageLoader() != null) {
			    GroupJumpApplication.getImageLoader().displayImage(photoViewerDetail.getAvatar(), avatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		    }
		    else {
		    	AppImageLoader imageLoader = new AppImageLoader(getActivity());
		    	imageLoader.displayImage(photoViewerDetail.getAvatar(), avatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		    }
		    
		    date.setText(photoViewerDetail.getDate());
		    // Reads the nested class's private field directly, which the outer class is allowed to
		    // do; the value is the same one getSubtitle returns.
		    subtitle.setText(photoViewerDetail.subtitle);
		    message.setText(photoViewerDetail.getMessage());
	    }

	    return view;
	}
	
	/**
	 * Keeps its own references to the two URL lists it is given, and makes one page per index
	 * pair.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<String> imageUrls;
		private ArrayList<String> placeholderUrls;
		
		public MyPagerAdapter(FragmentManager fm, ArrayList<String> imageUrls, ArrayList<String> placeholderUrls) {
			super(fm);
			this.imageUrls = imageUrls;
			this.placeholderUrls = placeholderUrls;
		}
		
		@Override
		public Fragment getItem(int position) {
			if (placeholderUrls != null && imageUrls != null && imageUrls.size() == placeholderUrls.size()) {
				String imageUrl = imageUrls.get(position);
				String placeholderUrl = placeholderUrls.get(position);
				
				// A null URL still gets its page, as getCount counts it; with a null imageUrl the
				// page stays blank.
				final PhotoViewerDetailFragment detailFragment = new PhotoViewerDetailFragment();		
				
				Bundle bundle = new Bundle();
				bundle.putString("imageUrl", imageUrl);
				bundle.putString("placeholderUrl", placeholderUrl);
				detailFragment.setArguments(bundle);
				
				return detailFragment;
			}
			
			// Only reached when the lists' sizes differ, which getCount reports as no pages.
			return null;
		}

		@Override
		public int getCount() {
			// Reports no pages when the placeholder list is missing, is empty, or differs in size
			// from the image list. For example, 3 images with 2 placeholders give 0 pages, so
			// getItem is never asked for a page.
			if (placeholderUrls == null || placeholderUrls.size() == 0 || placeholderUrls.size() != imageUrls.size()) {
				return 0;
			}
			else {
				return placeholderUrls.size();
			}
		}
	}
}
