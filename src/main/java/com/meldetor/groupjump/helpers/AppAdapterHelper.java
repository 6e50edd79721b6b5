/*
 * Fills list-row views for group posts, updates, comments, private messages, requests,
 * notifications, public groups, cards and ads. Most row kinds come in pairs. A bind...Holder
 * method looks up child views by id and stores them in an adapter's holder object, and the
 * matching bind...Info method then copies a model into those cached views, so the holder call must
 * come first for a new row. The ...ToView methods skip the holder and look views up on every call.
 * Taps on group names, comment links, likers and attachments either hand a model to another screen
 * through NotificationCenter or open a PhotoViewerDialogFragment. The join button sends a network
 * request and drops the group from its list.
 */
package com.meldetor.groupjump.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.BaseSlidingFragmentActivity;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.AttachmentAdapter;
import com.meldetor.groupjump.models.adapters.CommentsAdapter;
import com.meldetor.groupjump.models.adapters.FeedsAdapter;
import com.meldetor.groupjump.models.adapters.GroupFeedsAdapter;
import com.meldetor.groupjump.models.adapters.MessageDetailsAdapter;
import com.meldetor.groupjump.models.adapters.NotificationsAdapter;
import com.meldetor.groupjump.models.adapters.PublicGroupsAdapter;
import com.meldetor.groupjump.models.adapters.RequestsAdapter;
import com.meldetor.groupjump.models.adapters.UpdatesAdapter;
import com.meldetor.groupjump.models.ads.AdvertisementFeed;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.BaseNotification;
import com.meldetor.groupjump.models.social.groups.Attachment;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.social.CommentsActivity;
import com.meldetor.groupjump.social.GroupFeedsActivity;
import com.meldetor.groupjump.social.LikersActivity;
import com.meldetor.groupjump.social.PublicGroupsActivity;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public enum AppAdapterHelper {
	
	/**
	 * The only constant, and it has no fields; every caller reaches the methods through it, and
	 * calls share nothing except the holders and views they pass in.
	 */
	sharedInstance;
	
	/**
	 * Caches a group-post row's child views in the holder and does nothing if either argument is
	 * null. An id missing from the layout leaves a null field, which bindGroupPostInfo checks
	 * before use.
	 */
	public void bindGroupPostHolder(GroupFeedsAdapter.GroupPostHolder holder, View view) {
		if (holder != null && view != null) {
			holder.imageView = (ImageView)view.findViewById(R.id.rowGroupPostImageView);
			holder.nameView = (TextView)view.findViewById(R.id.rowGroupPostName);
			holder.groupNameView = (TextView)view.findViewById(R.id.rowGroupPostGroupName);
			holder.messageView = (TextView)view.findViewById(R.id.rowGroupPostMessage);
			holder.dateView = (TextView)view.findViewById(R.id.rowGroupPostDate);
			holder.viewAllCommentsView = (TextView)view.findViewById(R.id.rowGroupPostViewAllComments);
			
			// The holder's attachments array needs at least three slots. bindGroupPostInfo does
			// not read these three views; it shows attachments through the gallery instead.
			holder.attachments[0] = (ImageView)view.findViewById(R.id.rowGroupPostAttachedImage1);
			holder.attachments[1] = (ImageView)view.findViewById(R.id.rowGroupPostAttachedImage2);
			holder.attachments[2] = (ImageView)view.findViewById(R.id.rowGroupPostAttachedImage3);
			holder.attachmentGallery = (Gallery)view.findViewById(R.id.rowGroupPostAttachmentGallery);
			
			holder.likesViewGroup = (ViewGroup)view.findViewById(R.id.rowGroupPostLikesLayout);
			// The likes sub-layout is bound into the nested likerHolder only when the row has it;
			// otherwise likerHolder's views stay unset.
			if (holder.likesViewGroup != null) {
				bindLikeHolder(holder.likerHolder, holder.likesViewGroup);
			}
			holder.commentsViewGroup = (ViewGroup)view.findViewById(R.id.rowGroupPostCommentsLayout);
			holder.actionButton = (ImageButton)view.findViewById(R.id.rowUpdateActionButton);
		}
	}
	
	/**
	 * Caches an update row's views for bindUpdateInfo. A null holder or view makes it a no-op.
	 */
	public void bindUpdateHolder(UpdatesAdapter.UpdateHolder holder, View view) {
		if (holder != null && view != null) {
			holder.imageView = (ImageView)view.findViewById(R.id.rowUpdateImageView);
			holder.nameView = (TextView)view.findViewById(R.id.rowUpdateName);
			holder.messageView = (TextView)view.findViewById(R.id.rowUpdateMessage);
			holder.dateView = (TextView)view.findViewById(R.id.rowUpdateDateTextView);
			holder.actionButton = (Button)view.findViewById(R.id.rowUpdateActionButton);
		}
	}
	
	/**
	 * Fills avatar slots 0 to 6, so holder.likes must have at least seven entries.
	 * bindGroupPostInfo shows at most seven likers, which matches this count.
	 */
	public void bindLikeHolder(GroupFeedsAdapter.LikeHolder holder, View view) {
		if (holder != null && view != null) {
			holder.noOfLikesView = (TextView)view.findViewById(R.id.noOfLikers);
			holder.likes[0] = (ImageView)view.findViewById(R.id.liker1);
			holder.likes[1] = (ImageView)view.findViewById(R.id.liker2);
			holder.likes[2] = (ImageView)view.findViewById(R.id.liker3);
			holder.likes[3] = (ImageView)view.findViewById(R.id.liker4);
			holder.likes[4] = (ImageView)view.findViewById(R.id.liker5);
			holder.likes[5] = (ImageView)view.findViewById(R.id.liker6);
			holder.likes[6] = (ImageView)view.findViewById(R.id.liker7);
		}
	}
	
	/**
	 * Fills a group-post row from post. Nothing is touched if holder, post, imageLoader or context
	 * is null. The adapter is only passed on to listeners, where its class picks a
	 * FragmentManager. The comments, gallery and likes sections each clear or hide their views
	 * when the post has nothing for them, so a holder bound earlier to another post shows no
	 * leftovers there.
	 */
	public void bindGroupPostInfo(GroupFeedsAdapter.GroupPostHolder holder, 
                                  Post post, 
                                  ImageLoader imageLoader, 
                                  Context context, 
                                  BaseAdapter adapter) {
		if (holder != null && post != null && imageLoader != null && context != null) {
			if (holder.imageView != null) {
				// The avatar goes through the application-wide loader with IMAGE_NORMAL, not
				// through the imageLoader argument. That argument is used below for comment
				// avatars and liker thumbnails.
				GroupJumpApplication.getImageLoader().displayImage(post.getJumper().getAvatar(), holder.imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
			if (holder.nameView != null) {
				holder.nameView.setText(post.getJumper().getFullName());
			}
			if (holder.groupNameView != null) {
				holder.groupNameView.setText(post.getGroup().getName());
				// The click handler is installed only while the application reports a GroupJump
				// context.
				if(GroupJumpApplication.getGroupJumpContext() != null){
					holder.groupNameView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Group group = post.getGroup();
							// This compares the exact class of the tapped view's context. When the
							// row is already shown inside GroupFeedsActivity, the tap does
							// nothing, so the group screen does not open itself again. A subclass
							// of that activity would still navigate.
							if(group != null && view.getContext().getClass() != GroupFeedsActivity.class){
								// The group takes the user's role from the post before it is
								// handed over, so the next screen receives it with the role set.
								group.setRole(post.getUserRole());
								Notification note = new Notification();
								note.addData("data", group);
								// The Intent carries no extras; the group reaches the next screen
								// only through NotificationCenter under the key "group". For that
								// reason the registration comes before startActivity.
								NotificationCenter.INSTANCE.register("group", note);
								Intent intent = new Intent(context, GroupFeedsActivity.class);
								context.startActivity(intent);
							}
						}
					});
				}
				
			}
			if (holder.messageView != null) {
				holder.messageView.setText(post.getMessage());
			}
			if (holder.dateView != null) {
				holder.dateView.setText(post.getDate());
			}
			if (holder.actionButton != null) {
				// The post is stored both as the button's tag and inside
				// OnPostActionButtonClickListener, together with the context and adapter.
				holder.actionButton.setTag(post);
				holder.actionButton.setOnClickListener(new OnPostActionButtonClickListener(context, adapter, post));
			}
			// The link appears only above three comments: a post with 5 reads "View all 5
			// comments...", and a post with 3 or fewer hides the link. The count is
			// getActualTotalComments, not the size of the getComments list drawn below.
			if (holder.viewAllCommentsView != null && post.getActualTotalComments() > 3) {
				holder.viewAllCommentsView.setVisibility(View.VISIBLE);
				holder.viewAllCommentsView.setText("View all " + post.getActualTotalComments() + " comments...");
				holder.viewAllCommentsView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Notification note = new Notification();
						note.addData("data", post);
						// The post goes to CommentsActivity the same way as the group above, under
						// the key "post".
						NotificationCenter.INSTANCE.register("post", note);
						Intent intent = new Intent(context, CommentsActivity.class);
						context.startActivity(intent);
					}
				});
			} else if (holder.viewAllCommentsView != null) {
				holder.viewAllCommentsView.setVisibility(View.GONE);
			}
			
			if (holder.commentsViewGroup != null) {
				// The container is emptied first because every bind appends comment rows to it.
				// Without this, a rebound holder would keep the old post's comments ahead of the
				// new ones.
				if (holder.commentsViewGroup.getChildCount() > 0) {
					holder.commentsViewGroup.removeAllViews();
				}
				if (post.getComments() != null && post.getComments().size() > 0) {
					holder.commentsViewGroup.setVisibility(View.VISIBLE);
					// i counts every list entry, nulls included, so only the comment at index 0
					// hides its divider. If that entry is null, the first comment actually drawn
					// keeps its divider.
					int i = 0;
					for (Comment comment : post.getComments()) {
						if (comment != null && holder.commentHolder != null && holder.commentsViewGroup != null) {
							// A fresh row_comments view is inflated for each comment with no
							// parent. No comment view is reused between binds; they are all
							// rebuilt after the container is cleared.
							LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View commentView = mInflater.inflate(R.layout.row_comments, null);
							if (commentView != null) {
								
								
								// The first comment has no divider above it
								if (i == 0) {
									ViewGroup vg = (ViewGroup) commentView.findViewById(R.id.rowCommentDivider);
									if (vg != null) {
										vg.setVisibility(View.GONE);
									}
								}
								
								// The one commentHolder is rebound to each new comment view in
								// turn, so after the loop its fields point at the last comment
								// added. Each comment is filled by the same bindCommentInfo that
								// comment rows use.
								bindCommentHolder(holder.commentHolder, commentView);
								bindCommentInfo(holder.commentHolder, comment, imageLoader, context, adapter);
								holder.commentsViewGroup.addView(commentView);
							}
						}
						i++;
					}
				} else {
					holder.commentsViewGroup.setVisibility(View.GONE);
				}
			}
			
			if (holder.attachmentGallery != null) {
				// The gallery is hidden up front, so a post without attachments leaves no gallery
				// from an earlier bind. It becomes visible only after its adapter and listener are
				// set.
				holder.attachmentGallery.setVisibility(View.GONE);
				if (post.getAttachments() != null && post.getAttachments().size() > 0) {
					int thumbWidth = 0;
					int screenWidth = AppUtils.sharedInstance.getScreenPixelWidth(context);
					// The size uses the same dp conversions as bindPrivateMessageInfo. One
					// attachment gets about the full screen width. Several attachments have
					// width/4.8 taken off, so on a 1080 px screen 1080 − 225 gives about 855 px.
					if (post.getAttachments().size() == 1) {
						thumbWidth = (int)AppUtils.sharedInstance.convertDpToPx(context, (screenWidth / AppUtils.sharedInstance.getDensity(context)));
					} else {
						thumbWidth = (int)AppUtils.sharedInstance.convertDpToPx(context, (screenWidth / AppUtils.sharedInstance.getDensity(context)) - AppUtils.sharedInstance.convertPxToDp(context, (float)(screenWidth / 4.8)));
					}
					
					// Both URL lists skip null attachments in the same way, so index n in each
					// refers to the same attachment. The gallery position the user taps therefore
					// indexes both the thumbnails and the originals.
					final ArrayList<String> thumbs = new ArrayList<String>(post.getAttachments().size());
					for (Attachment attach : post.getAttachments()) {
						if (attach != null) {
							thumbs.add(attach.getThumbnail());
						}
					}
					final ArrayList<String> orignals = new ArrayList<String>(post.getAttachments().size());
					for (Attachment attach : post.getAttachments()) {
						if (attach != null) {
							orignals.add(attach.getOriginal());
						}
					}
					// Thumbnails are square, since thumbWidth serves as both width and height, and
					// CENTER_CROP fills that square.
					final AttachmentAdapter attachmentAdapter = new AttachmentAdapter(context, thumbs, thumbWidth, thumbWidth, ImageView.ScaleType.CENTER_CROP, false);
					holder.attachmentGallery.setAdapter(attachmentAdapter);
					holder.attachmentGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Showing the viewer needs a FragmentManager. It comes from the
							// context when the context class's direct superclass is
							// FragmentActivity or BaseSlidingFragmentActivity. Otherwise it comes
							// from a GroupFeedsAdapter or FeedsAdapter, matched by exact class. If
							// none of these match, fm stays null and the tap does nothing.
							FragmentManager fm = null;
							if (context.getClass().getSuperclass() == FragmentActivity.class || 
									context.getClass().getSuperclass() == BaseSlidingFragmentActivity.class) {
								FragmentActivity activity = (FragmentActivity)context;
								fm = activity.getSupportFragmentManager();
							} else if (adapter.getClass() == GroupFeedsAdapter.class) {
								GroupFeedsAdapter groupFeedsAdapter = (GroupFeedsAdapter)adapter;
								fm = groupFeedsAdapter.getFragmentManager();
							} else if (adapter.getClass() == FeedsAdapter.class) {
								FeedsAdapter feedsAdapter = (FeedsAdapter)adapter;
								fm = feedsAdapter.getFragmentManager();
							}
							
							if (fm != null) {
								// Post galleries pass the viewer a PhotoViewerDetail built from
								// the post; the comment and private-message galleries call
								// createInstance without one.
								PhotoViewerDialogFragment.PhotoViewerDetail detail = AppUtils.sharedInstance.convertToPhotoViewerDetail(post);
								PhotoViewerDialogFragment dialog = PhotoViewerDialogFragment.createInstance(orignals, thumbs, position, detail);
								dialog.show(fm, "photoViewer");
							}
						}
					});
					holder.attachmentGallery.setVisibility(View.VISIBLE);
					attachmentAdapter.notifyDataSetChanged();
				}
			}
			
			
			// This section expects likesViewGroup and likerHolder's views to be set, which
			// bindGroupPostHolder does when the row contains the likes layout.
			if (post.getLikes() != null && post.getLikes().size() > 0) {
				holder.likesViewGroup.setVisibility(View.VISIBLE);
				// At most seven liker avatars are shown, matching the seven slots bound in
				// bindLikeHolder.
				int maxNoOfLikesDisplay = 7;
				int noOfLikes = post.getLikes().size();
				int i = 0;
				// i keeps its value after this loop, so the next loop starts hiding at the first
				// unused slot. With 3 likes, slots 0 to 2 show and slots 3 onward are hidden.
				for (; i < noOfLikes && i < maxNoOfLikesDisplay; i++) {
					if (holder.likerHolder.likes[i] != null) {
						holder.likerHolder.likes[i].setVisibility(View.VISIBLE);
						Jumper jumper = post.getLikes().get(i);
						imageLoader.displayImage(jumper.getAvatar(), holder.likerHolder.likes[i]);
					}
				}
				
				for (; i < holder.likerHolder.likes.length; i++) {
					holder.likerHolder.likes[i].setVisibility(View.GONE);
				}
				
				// With 2 to 7 likes the text is "N like this", and exactly 1 gives "1 likes this".
				// Above seven, only the overflow beyond the shown avatars is written: 10 likes
				// read " and 3 others" and 8 read " and 1 other".
				if (noOfLikes > 1 && noOfLikes <= maxNoOfLikesDisplay) {
					holder.likerHolder.noOfLikesView.setText(noOfLikes + " like this");
				} else if (noOfLikes == 1) {
					holder.likerHolder.noOfLikesView.setText(noOfLikes + " likes this");
				} else {
					String noOfOther = null;
					int noOfLikesDisplay = noOfLikes - maxNoOfLikesDisplay;
					if (noOfLikesDisplay == 1) {
						noOfOther = "1 other";
					} else {
						noOfOther = noOfLikesDisplay + " others";
					}
					String noOfLikesDisplayText = " and " + noOfOther;
					holder.likerHolder.noOfLikesView.setText(noOfLikesDisplayText);
				}
				
				holder.likesViewGroup.setClickable(true);
				// Tapping the likes area hands the post to LikersActivity through
				// NotificationCenter under the key "note"; the Intent itself carries nothing.
				holder.likesViewGroup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Notification note = new Notification();
						note.addData("data", post);
						NotificationCenter.INSTANCE.register("note", note);
						Intent intent = new Intent(context, LikersActivity.class);
						context.startActivity(intent);
					}
				});
				
			} else {
				// With no likes, the area and every avatar slot are hidden, so a previously bound
				// holder shows no earlier likers.
				holder.likesViewGroup.setVisibility(View.GONE);
				for (ImageView imageView : holder.likerHolder.likes) {
					if (imageView != null) {
						imageView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Fills an update row behind the same null guard as bindGroupPostInfo. When the update has no
	 * jumper, the avatar and name views are left as they were.
	 */
	public void bindUpdateInfo(UpdatesAdapter.UpdateHolder holder, Update update, ImageLoader imageLoader, Context context, BaseAdapter adapter) {
		if (holder != null && update != null && imageLoader != null && context != null) {
			if (update.getJumper() != null) {
				if (holder.imageView != null) {
					imageLoader.displayImage(update.getJumper().getAvatar(), holder.imageView);
				}
				if (holder.nameView != null) {
					holder.nameView.setText(update.getJumper().getFullName());
				}
			}
			if (holder.messageView != null) {
				holder.messageView.setText(update.getMessage());
			}
			if (holder.dateView != null) {
				holder.dateView.setText(update.getDate());
			}
			if (holder.actionButton != null) {
				holder.actionButton.setTag(update);
				// The update is stored as the button's tag and also given to
				// OnUpdateActionButtonClickListener with the context and adapter.
				holder.actionButton.setOnClickListener(new OnUpdateActionButtonClickListener(context, adapter, update));
			}
		}
	}
	
	/**
	 * Caches a comment row's views; holder.attachments must have at least three slots.
	 */
	public void bindCommentHolder(CommentsAdapter.CommentHolder holder, View view) {
		if (holder != null && view != null) {
			holder.avatarView = (ImageView)view.findViewById(R.id.rowCommentAvatar);
			holder.nameView = (TextView)view.findViewById(R.id.rowCommentName);
			holder.dateView = (TextView)view.findViewById(R.id.rowCommentDate);
			holder.messageView = (TextView)view.findViewById(R.id.rowCommentMessage);
			holder.attachments[0] = (ImageView)view.findViewById(R.id.rowCommentAttachment1);
			holder.attachments[1] = (ImageView)view.findViewById(R.id.rowCommentAttachment2);
			holder.attachments[2] = (ImageView)view.findViewById(R.id.rowCommentAttachment3);
			holder.attachmentGallery = (Gallery)view.findViewById(R.id.rowCommentGallery);
			holder.actionButton = (ImageView)view.findViewById(R.id.rowCommentActionButton);
		}
	}
	
	/**
	 * Fills a comment row. comment.getJumper() must be non-null whenever the avatar or name view
	 * exists. bindGroupPostInfo calls this for each inline comment and passes along the post's
	 * adapter.
	 */
	public void bindCommentInfo(CommentsAdapter.CommentHolder holder, Comment comment, ImageLoader imageLoader, Context context, BaseAdapter adapter) {
		if (holder != null && comment != null && imageLoader != null && context != null) {
			if (holder.avatarView != null) {
				imageLoader.displayImage(comment.getJumper().getAvatar(), holder.avatarView);
			}
			if (holder.dateView != null) {
				holder.dateView.setText(comment.getDate());
			}
			if (holder.nameView != null) {
				holder.nameView.setText(comment.getJumper().getFullName());
			}
			if (holder.messageView != null) {
				holder.messageView.setText(comment.getMessage());
			}
			if (holder.actionButton != null) {
				holder.actionButton.setTag(comment);
				holder.actionButton.setOnClickListener(new OnCommentActionButtonClickListener(context, adapter, comment));
			}
			
			if (holder.attachmentGallery != null) {
				// The gallery is hidden first and shown only when the comment has attachments, so
				// an earlier bind leaves nothing behind.
				holder.attachmentGallery.setVisibility(View.GONE);
				if (comment.getAttachments() != null && comment.getAttachments().size() > 0) {
					int screenWidth = AppUtils.sharedInstance.getScreenPixelWidth(context);
					int thumbWidth = 0;
					// Comment thumbnails are narrower than post ones. One attachment takes width −
					// width/4.8, and several take width − width/2.4. On a 1080 px screen that
					// gives about 855 px and 630 px.
					if (comment.getAttachments().size() == 1) {
						thumbWidth = (int)AppUtils.sharedInstance.convertDpToPx(context, (screenWidth / AppUtils.sharedInstance.getDensity(context)) - AppUtils.sharedInstance.convertPxToDp(context, (float)(screenWidth / 4.8)));
					} else {
						thumbWidth = (int)AppUtils.sharedInstance.convertDpToPx(context, (screenWidth / AppUtils.sharedInstance.getDensity(context)) - AppUtils.sharedInstance.convertPxToDp(context, (float)(screenWidth / 2.4)));
					}
					
					final ArrayList<String> thumbs = new ArrayList<String>(comment.getAttachments().size());
					for (Attachment attach : comment.getAttachments()) {
						if (attach != null) {
							thumbs.add(attach.getThumbnail());
						}
					}
					// Null attachments are skipped here exactly as in the thumbnail loop, so
					// positions in both lists stay aligned.
					final ArrayList<String> originals = new ArrayList<String>(comment.getAttachments().size());
					for (Attachment attach : comment.getAttachments()) {
						if (attach != null) {
							originals.add(attach.getOriginal());
						}
					}
					
					AttachmentAdapter attachmentAdapter = new AttachmentAdapter(context, thumbs, thumbWidth, thumbWidth, ImageView.ScaleType.CENTER_CROP, false);
					holder.attachmentGallery.setAdapter(attachmentAdapter);
					holder.attachmentGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// This is the same FragmentManager search as for posts, plus a
							// CommentsAdapter matched by exact class. No PhotoViewerDetail is
							// passed to the viewer here.
							FragmentManager fm = null;
							if (context.getClass().getSuperclass() == FragmentActivity.class || 
									context.getClass().getSuperclass() == BaseSlidingFragmentActivity.class) {
								FragmentActivity activity = (FragmentActivity)context;
								fm = activity.getSupportFragmentManager();
							} else if (adapter.getClass() == GroupFeedsAdapter.class) {
								GroupFeedsAdapter groupFeedsAdapter = (GroupFeedsAdapter)adapter;
								fm = groupFeedsAdapter.getFragmentManager();
							} else if (adapter.getClass() == FeedsAdapter.class) {
								FeedsAdapter feedsAdapter = (FeedsAdapter)adapter;
								fm = feedsAdapter.getFragmentManager();
							} else if (adapter.getClass() == CommentsAdapter.class) {
								CommentsAdapter commentsAdapter = (CommentsAdapter)adapter;
								fm = commentsAdapter.getFragmentManager();
							}
							
							if (fm != null) {
								PhotoViewerDialogFragment dialog = PhotoViewerDialogFragment.createInstance(originals, thumbs, position);
								dialog.show(fm, "photoViewer");
							}
						}
					});
					holder.attachmentGallery.setVisibility(View.VISIBLE);
					attachmentAdapter.notifyDataSetChanged();
				}
			}
			
		}
	}
	
	/**
	 * Binds a post without a holder, looking up views on every call. Each attached image slot is
	 * shown when the post has an attachment at its position: with 2 attachments the first two slots
	 * show, and with 4 or more all three do.
	 */
	public void bindGroupPostToView(Post post, View view, ImageLoader imageLoader) {
		ImageView imageView = (ImageView)view.findViewById(R.id.rowGroupPostImageView);
		TextView nameView = (TextView)view.findViewById(R.id.rowGroupPostName);
		TextView groupNameView = (TextView)view.findViewById(R.id.rowGroupPostGroupName);
		TextView messageView = (TextView)view.findViewById(R.id.rowGroupPostMessage);
		TextView dateView = (TextView)view.findViewById(R.id.rowGroupPostDate);
		ImageView attachedImageView1 = (ImageView)view.findViewById(R.id.rowGroupPostAttachedImage1);
		ImageView attachedImageView2 = (ImageView)view.findViewById(R.id.rowGroupPostAttachedImage2);
		ImageView attachedImageView3 = (ImageView)view.findViewById(R.id.rowGroupPostAttachedImage3);
		
		if (imageView != null) {
			// There are no null checks on post, view or imageLoader here, so post.getJumper() and
			// post.getGroup() must be set whenever their views exist.
			imageLoader.displayImage(post.getJumper().getAvatar(), imageView);
		}
		if (nameView != null) {
			nameView.setText(post.getJumper().getFullName());
		}
		if (groupNameView != null) {
			groupNameView.setText(post.getGroup().getName());
		}
		if (messageView != null) {
			messageView.setText(post.getMessage());
		}
		if (dateView != null) {
			dateView.setText(post.getDate());
		}
		
		// When getAttachments() is null, the three slots keep whatever visibility they already
		// had.
		if (post.getAttachments() != null) {
			if (attachedImageView1 != null) {
				if (post.getAttachments().size() >= 1) {
					attachedImageView1.setVisibility(View.VISIBLE);
					Attachment imageAttachment = post.getAttachments().get(0);
					imageLoader.displayImage(imageAttachment.getThumbnail(), attachedImageView1);
				} else {
					attachedImageView1.setVisibility(View.GONE);
				}
			}
			
			if (attachedImageView2 != null) {
				if (post.getAttachments().size() >= 2) {
					attachedImageView2.setVisibility(View.VISIBLE);
					Attachment imageAttachment = post.getAttachments().get(1);
					imageLoader.displayImage(imageAttachment.getThumbnail(), attachedImageView2);
				} else {
					attachedImageView2.setVisibility(View.GONE);
				}
			}
			
			if (attachedImageView3 != null) {
				if (post.getAttachments().size() >= 3) {
					attachedImageView3.setVisibility(View.VISIBLE);
					Attachment imageAttachment = post.getAttachments().get(2);
					imageLoader.displayImage(imageAttachment.getThumbnail(), attachedImageView3);
				} else {
					attachedImageView3.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Binds an update without a holder. update.getJumper() must be non-null when the avatar or
	 * name view exists, whereas bindUpdateInfo checks for it.
	 */
	public void bindUpdateToView(Update update, View view, ImageLoader imageLoader) {
		ImageView imageView = (ImageView)view.findViewById(R.id.rowUpdateImageView);
		TextView nameView = (TextView)view.findViewById(R.id.rowUpdateName);
		TextView dateView = (TextView)view.findViewById(R.id.rowUpdateDateTextView);
		TextView messageView = (TextView)view.findViewById(R.id.rowUpdateMessage);
		
		if (imageView != null) {
			imageLoader.displayImage(update.getJumper().getAvatar(), imageView);
		}
		if (nameView != null) {
			nameView.setText(update.getJumper().getFullName());
		}
		if (messageView != null) {
			messageView.setText(update.getMessage());
		}
		if (dateView != null) {
			dateView.setText(update.getDate());
		}
	}
	
	/**
	 * The name is always drawn white. A card without a jumper leaves both views unchanged.
	 */
	public void bindCardListItemToView(Card card, View view, ImageLoader imageLoader) {
		ImageView imageView = (ImageView)view.findViewById(R.id.rowTextWithImageImageView);
		TextView nameView = (TextView)view.findViewById(R.id.rowTextWithImageTextView);
		if (card.getJumper() != null) {
			if (imageView != null) {
				imageLoader.displayImage(card.getJumper().getAvatar(), imageView);
			}
			if (nameView != null) {
				nameView.setTextColor(Color.WHITE);
				nameView.setText(card.getJumper().getFullName());
			}
		}
	}
	
	/**
	 * card.getCompany() must be non-null when either view exists, since both the avatar and the
	 * name come from it.
	 */
	public void bindMembershipCardListItemToView(MembershipCard card, View view, ImageLoader imageLoader) {
		ImageView imageView = (ImageView)view.findViewById(R.id.rowTextWithImageImageView);
		TextView nameView = (TextView)view.findViewById(R.id.rowTextWithImageTextView);
		if (imageView != null) {
			imageLoader.displayImage(card.getCompany().getAvatar(), imageView);
		}
		if (nameView != null) {
			nameView.setTextColor(Color.WHITE);
			nameView.setText(card.getCompany().getName());
		}
	}
	
	public void bindMyCardListItemToView(Card card, View view, ImageLoader imageLoader) {
		ImageView imageView = (ImageView)view.findViewById(R.id.rowTextWithImageImageView);
		TextView nameView = (TextView)view.findViewById(R.id.rowTextWithImageTextView);
		
		if (imageView != null) {
			// The width is a raw 90 pixels, not scaled for density, while the height comes from
			// the card_thumb_view_height dimension resource. Both are written directly into the
			// existing layout params.
			imageView.getLayoutParams().width = 90;
			imageView.getLayoutParams().height = view.getContext().getResources().getDimensionPixelSize(R.dimen.card_thumb_view_height);
			imageLoader.displayImage(card.getThumbnail(), imageView);
		}
		if (nameView != null) {
			nameView.setText(card.getCardName());
		}
	}
	
	/**
	 * Caches a private-message row's views, including its attachment gallery.
	 */
	public void bindPrivateMessageHolder(MessageDetailsAdapter.PrivateMessageHolder holder, View view) {
		if (holder != null && view != null) {
			holder.imageView = (ImageView)view.findViewById(R.id.rowWithSubtitleImageView);
			holder.nameView = (TextView)view.findViewById(R.id.rowWithSubtitleName);
			holder.messageView = (TextView)view.findViewById(R.id.rowWithSubtitleMessage);
			holder.dateView = (TextView)view.findViewById(R.id.rowWithSubtitleDate);
			holder.attachmentGallery = (Gallery)view.findViewById(R.id.rowWithSubtitleGallery);
		}
	}
	
	/**
	 * Needs non-null holder, message, context and adapter; baseAdapter appears only in this guard.
	 * The gallery is shown when there are attachments and hidden otherwise.
	 */
	public void bindPrivateMessageInfo(MessageDetailsAdapter.PrivateMessageHolder holder, PrivateMessage privateMessage, Context context, BaseAdapter baseAdapter) {
		if (holder != null && privateMessage != null && context != null && baseAdapter != null) {
			if (holder.imageView != null) {
				GroupJumpApplication.getImageLoader().displayImage(privateMessage.getJumper().getAvatar(), holder.imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
			if (holder.nameView != null) {
				holder.nameView.setText(privateMessage.getJumper().getFullName());
			}
			if (holder.messageView != null) {
				holder.messageView.setText(privateMessage.getMessage());
			}
			if (holder.dateView != null) {
				holder.dateView.setText(privateMessage.getDate());
			}
			if (holder.attachmentGallery != null) {
				if (privateMessage.getAttachments() != null && privateMessage.getAttachments().size() > 0) {
					// The thumbnail and original lists skip null attachments alike, so a tapped
					// position indexes both.
					final ArrayList<String> thumbnails = new ArrayList<String>(privateMessage.getAttachments().size());
					for (Attachment attachment : privateMessage.getAttachments()) {
						if (attachment != null) {
							thumbnails.add(attachment.getThumbnail());
						}
					}
					final ArrayList<String> originals = new ArrayList<String>(privateMessage.getAttachments().size());
					for (Attachment attach : privateMessage.getAttachments()) {
						if (attach != null) {
							originals.add(attach.getOriginal());
						}
					}
					int screenWidth = AppUtils.sharedInstance.getScreenPixelWidth(context);
					
					int thumbWidth;
					// One attachment gives width − width/4.8; several give width − width/3.2, for
					// example 1080 − 337.5, about 742 px.
					if (privateMessage.getAttachments().size() == 1) {
						thumbWidth = (int)AppUtils.sharedInstance.convertDpToPx(context, (screenWidth / AppUtils.sharedInstance.getDensity(context)) - AppUtils.sharedInstance.convertPxToDp(context, (float)(screenWidth / 4.8)));
					} else {
						thumbWidth = (int)AppUtils.sharedInstance.convertDpToPx(context, (screenWidth / AppUtils.sharedInstance.getDensity(context)) - AppUtils.sharedInstance.convertPxToDp(context, (float)(screenWidth / 3.2)));
					}
					AttachmentAdapter adapter = new AttachmentAdapter(context, thumbnails, thumbWidth, thumbWidth, ImageView.ScaleType.CENTER_CROP, false);
					holder.attachmentGallery.setAdapter(adapter);
					holder.attachmentGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Only the context can supply a FragmentManager here; there is no
							// adapter fallback. If the context's direct superclass is neither
							// class, taps do nothing.
							FragmentManager fm = null;
							if (context.getClass().getSuperclass() == FragmentActivity.class || context.getClass().getSuperclass() == BaseSlidingFragmentActivity.class) {
								FragmentActivity activity = (FragmentActivity)context;
								fm = activity.getSupportFragmentManager();
							}
							if (fm != null) {
								PhotoViewerDialogFragment dialog = PhotoViewerDialogFragment.createInstance(originals, thumbnails, position);
								dialog.show(fm, "photoViewer");
							}
						}
					});
					holder.attachmentGallery.setVisibility(View.VISIBLE);
				} else {
					holder.attachmentGallery.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Caches the three views shared by every request row kind.
	 */
	public void bindRequestHolder(RequestsAdapter.RequestHolder holder, View view) {
		if (holder != null && view != null) {
			holder.imageView = (ImageView)view.findViewById(R.id.rowRequestImageView);
			holder.nameView = (TextView)view.findViewById(R.id.rowRequestName);
			holder.messageView = (TextView)view.findViewById(R.id.rowRequestText);
		}
	}
	
	/**
	 * Picks the content by exact runtime class. A ContactCard shows its jumper with "wants to be
	 * your contact.", and a Group shows itself with "invites you to be a member.". Any other type,
	 * subclasses included, leaves the row unchanged.
	 */
	public void bindRequestInfo(RequestsAdapter.RequestHolder holder, Object obj, ImageLoader imageLoader, Context context, BaseAdapter baseAdapter) {
		if (holder != null && obj != null && context != null && baseAdapter != null) {
			if (obj.getClass() == ContactCard.class) {
				ContactCard card = (ContactCard)obj;
				if (holder.imageView != null) {
					imageLoader.displayImage(card.getJumper().getAvatar(), holder.imageView);
				}
				if (holder.nameView != null) {
					holder.nameView.setText(card.getJumper().getFullName());
				}
				if (holder.messageView != null) {
					holder.messageView.setText("wants to be your contact.");
				}
			} else if (obj.getClass() == Group.class) {
				Group group = (Group)obj;
				if (holder.imageView != null) {
					imageLoader.displayImage(group.getAvatar(), holder.imageView);
				}
				if (holder.nameView != null) {
					holder.nameView.setText(group.getName());
				}
				if (holder.messageView != null) {
					holder.messageView.setText("invites you to be a member.");
				}
			}
		}
	}
	
	public void bindNotificationHolder(NotificationsAdapter.NotificationHolder holder, View view) {
		if (holder != null && view != null) {
			holder.avatar = (ImageView)view.findViewById(R.id.rowNotificationImageView);
			holder.name = (TextView)view.findViewById(R.id.rowNotificationNameTextView);
			holder.date = (TextView)view.findViewById(R.id.rowNotificationDateTextView);
			holder.message = (TextView)view.findViewById(R.id.rowNotificationMessageTextView);
		}
	}
	
	/**
	 * Copies avatar, name, date and message from the notification. The avatar goes through the
	 * application-wide loader with IMAGE_NORMAL.
	 */
	public void bindNotificationInfo(NotificationsAdapter.NotificationHolder holder, BaseNotification notification, Context context, BaseAdapter baseAdapter) {
		if (holder != null && notification != null && context != null && baseAdapter != null) {
			if (holder.avatar != null) {
				GroupJumpApplication.getImageLoader().displayImage(notification.getAvatar(), holder.avatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
			if (holder.name != null) {
				holder.name.setText(notification.getName());
			}
			if (holder.date != null) {
				holder.date.setText(notification.getDate());
			}
			if (holder.message != null) {
				holder.message.setText(notification.getMessage());
			}
		}
	}
	
	public void bindPublicGroupHolder(PublicGroupsAdapter.PublicGroupHolder holder, View view) {
		if (holder != null && view != null) {
			holder.avatar = (ImageView)view.findViewById(R.id.publicJumpsitesAvatarImageView);
			holder.coverPhoto = (ImageView)view.findViewById(R.id.publicJumpsitesCoverPhotoImageView);
			holder.name = (TextView)view.findViewById(R.id.publicJumpsitesNameTextView);
			holder.joinButton = (Button)view.findViewById(R.id.publicJumpsitesJoinButton);
		}
	}
	
	/**
	 * Fills a public-group row. The join button's listener captures group, context and baseAdapter
	 * for use at tap time.
	 */
	public void bindPublicGroupInfo(PublicGroupsAdapter.PublicGroupHolder holder, final Group group, final Context context, final BaseAdapter baseAdapter) {
		if (holder != null && group != null && context != null && baseAdapter != null) {
			if (holder.avatar != null) {
				GroupJumpApplication.getImageLoader().displayImage(group.getAvatar(), holder.avatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
			if (holder.coverPhoto != null) {
				GroupJumpApplication.getImageLoader().displayImage(group.getCover(), holder.coverPhoto, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
			if (holder.name != null) {
				holder.name.setText(group.getName());
			}
			if (holder.joinButton != null) {
				holder.joinButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						// The callback ignores start, success and failure, so the result of the
						// join request does not reach this row.
						URLRequestCallback callback = new URLRequestCallback() {
							
							@Override
							public void onRequestSuccess(Object caller, String message) {
							}
							
							@Override
							public void onRequestStart(Object caller, String message, URLRequest request) {
							}
							
							@Override
							public void onRequestFailure(Object caller, String message) {
							}
						};
						AppNetworkManager.sharedInstance.joinGroup(callback, group.getId());
						
						// The group is removed from the list right after the request is sent,
						// without waiting for its result. baseAdapter must be a
						// PublicGroupsAdapter because it is cast without a check.
						PublicGroupsAdapter publicGroupsAdapter = (PublicGroupsAdapter)baseAdapter;
						publicGroupsAdapter.remove(group);
						publicGroupsAdapter.notifyDataSetChanged();
						
						// When the context is exactly PublicGroupsActivity, the activity's own
						// group list drops the group as well.
						if (context.getClass() == PublicGroupsActivity.class) {
							PublicGroupsActivity activity = (PublicGroupsActivity)context;
							activity.removeGroup(group);
						}
					}
				});
			}
		}
	}
	
	/**
	 * The message text is always set. The avatar and name are filled only when the card has a
	 * jumper.
	 */
	public void bindContactRequestInfo(RequestsAdapter.RequestHolder holder, Card card, Context context, BaseAdapter baseAdapter) {
		if (holder != null && card != null && context != null && baseAdapter != null) {
			if (holder.imageView != null && card.getJumper() != null) {
				GroupJumpApplication.getImageLoader().displayImage(card.getJumper().getAvatar(), holder.imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
			if (holder.messageView != null) {
				holder.messageView.setText("sent you a contact request");
			}
			if (holder.nameView != null && card.getJumper() != null) {
				holder.nameView.setText(card.getJumper().getFullName());
			}
		}
	}
	
	/**
	 * Shows the group's avatar and name with a fixed member-request message.
	 */
	public void bindMemberRequestInfo(RequestsAdapter.RequestHolder holder, Group group, Context context, BaseAdapter baseAdapter) {
		if (holder != null && group != null && context != null && baseAdapter != null) {
			if (holder.imageView != null) {
				GroupJumpApplication.getImageLoader().displayImage(group.getAvatar(), holder.imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
			if (holder.messageView != null) {
				holder.messageView.setText("sent you a member request");
			}
			if (holder.nameView != null) {
				holder.nameView.setText(group.getName());
			}
		}
	}
	
	/**
	 * Caches the three ad views by id.
	 */
	public void bindAdvertisementFeedHolder(FeedsAdapter.AdvertisementFeedHolder holder, View view) {
		if (holder != null && view != null) {
			holder.advertiser = (TextView)view.findViewById(R.id.advertiser);
			holder.bannerText = (TextView)view.findViewById(R.id.banner_text);
			holder.bannerImage = (ImageView)view.findViewById(R.id.banner_image);
		}
	}
	
	/**
	 * Fills the banner text and image. If the application-wide image loader is still null, it is
	 * created from context first, so the banner can load even when nothing else has set the loader
	 * up.
	 */
	public void bindAdvertisementFeedInfo(FeedsAdapter.AdvertisementFeedHolder holder, AdvertisementFeed adFeed, ImageLoader imageLoader, Context context, FeedsAdapter feedsAdapter) {
		if (holder != null && adFeed != null && context != null && feedsAdapter != null) {
			if (holder.bannerText != null) {
				holder.bannerText.setText(adFeed.getBannerText());
			}
			if (holder.bannerImage != null) {
				if (GroupJumpApplication.getImageLoader() == null) {
					GroupJumpApplication.setImageLoader(context);
				}
				GroupJumpApplication.getImageLoader().displayImage(adFeed.getBannerImageSource(), holder.bannerImage, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
		}
	}
}
