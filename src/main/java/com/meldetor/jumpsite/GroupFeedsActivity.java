/*
 * Shows one group's post feed, with a cover header, action-bar refresh, pull-to-refresh, paging on
 * scroll and a post composer. onCreate takes the Group from the NotificationCenter entry "group"
 * and finishes if there is none. Otherwise it builds the header and footer and calls getFeeds,
 * whose request reports back through the URLRequestCallback methods. onRequestSuccess creates the
 * list, appends an older page or replaces the list on refresh, then stores the last Post's page id
 * so onLoadMore can ask for older feeds. The flags isRefreshing and didFinishInitialLoading decide
 * which branch runs and whether the initial loading indicator shows.
 */
package com.meldetor.jumpsite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.adapters.FeedsAdapter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.ConnectionDetector;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GroupFeedsActivity extends SherlockFragmentActivity 
	implements URLRequestCallback, LoadMoreListener.LoadMoreCallback {

	private ListView listView;
	private Group group;
	private TextView feedsLabel;
	private View loggedOutView;
	private View initialLoadingIndicatorView;
	private View headerView;
	private View footerView;
	/**
	 * Becomes true after the first success or failure callback; until then onRequestStart shows
	 * the initial loading indicator.
	 */
	private boolean didFinishInitialLoading = false;
	/**
	 * True only from an action-bar refresh tap until onRefreshComplete. It makes onRequestSuccess
	 * replace the list instead of appending, and lets updateGroupInfo copy fresh group details.
	 */
	private boolean isRefreshing = false;
	/**
	 * Spinning image swapped into the refresh menu item while a refresh runs; refreshRotation is
	 * the animation it plays.
	 */
	private ImageView refreshActionView;
	private Animation refreshRotation;
	/**
	 * Kept from onCreateOptionsMenu so onRefreshComplete can find the refresh item; stays null
	 * until the menu is built.
	 */
	private Menu menu;
	private LoadMoreListener loadMoreListener;
	/**
	 * Page id of the last Post in the list, sent when asking for older feeds; while null,
	 * onLoadMore does nothing.
	 */
	private String currentPageId;
	private PullToRefreshListView mPullRefreshListView;
	private ImageButton btnComposer;
	/**
	 * Request code that onActivityResult matches to the composer result.
	 */
	private static final int COMPOSE = 1;

	private FeedsAdapter adapter;
	/**
	 * Holds Object rather than Post, so code that needs a Post checks for the exact Post class.
	 */
	private ArrayList<Object> posts;
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Redraws existing rows on return, since the list may have changed while the screen was
		// hidden.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK composer result with data is handled; each non-null JSON string in
		// "newPosts" becomes a Post dated "Just now". Each post is inserted at the top, so for
		// ["A", "B"] the list reads B, A, then the older posts.
		if (resultCode == RESULT_OK) {
			if (requestCode == COMPOSE && data != null) {
				ArrayList<String> postInfoStrings = 
						data.getStringArrayListExtra("newPosts");
				if (postInfoStrings != null && postInfoStrings.size() > 0) {
					for (String postString : postInfoStrings) {
						if (postString != null) {
							Gson gson = new Gson();
							Post post = gson.fromJson(postString, Post.class);
							post.setDate("Just now");
							updatePostFeeds(post);
							Log.v("NEW POST", postString);
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Adds a post at index 0, first creating the list, the adapter and the ListView binding when
	 * any of them is missing, so it also works before the first load has finished.
	 */
	private void updatePostFeeds(Post post) {
		if (posts == null) { 
			posts = new ArrayList<Object>(0); 
		}
		posts.ensureCapacity(posts.size() + 1);
		posts.add(0, post);
		if (adapter == null) { 
			this.adapter = new FeedsAdapter(this, 0, posts); 
		}
		if (listView.getAdapter() == null) {
			this.listView.setAdapter(adapter); 
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The flag must be set before getFeeds so the response replaces the list rather than appending
	 * to it.
	 */
	private void onRefresh() {
		isRefreshing = true;
		this.getFeeds();
	}

	/**
	 * Removes the spinning action view so the refresh icon returns. updateGroupInfo runs before
	 * the flag is cleared because it only works while isRefreshing is true.
	 */
	private void onRefreshComplete() {
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			if (item != null) {
				if (item.getActionView() != null) {
					item.getActionView().clearAnimation();
				}
				item.setActionView(null);
			}
		}
		updateGroupInfo();
		isRefreshing = false;
	}

	/**
	 * Only after an action-bar refresh, takes the Group of the first Post in the list, copies it
	 * into this.group, and then updates the composer and header to match.
	 */
	private void updateGroupInfo() {
		if (isRefreshing && group != null && posts != null 
				&& posts.size() > 0) {
			
			Group uGroup = null;
			for(Object rawPost : posts) {
				// Uses an exact class match, so subclasses of Post and other row objects are
				// skipped.
				if (rawPost != null && rawPost.getClass() == Post.class) {
					Post post = (Post)rawPost;
					uGroup = post.getGroup();
					break;
				}
			}
			
			if (uGroup != null) {
				updateGroup(group, uGroup);
				toggleComposerVisibility();
				updateHeaderView();
			}
		}
	}

	/**
	 * Copies six display fields into the existing object rather than replacing the reference. Id,
	 * role and member type are not copied.
	 */
	public static void updateGroup(Group oldGroup, Group newGroup) {
		oldGroup.setAvatar(newGroup.getAvatar());
		oldGroup.setCover(newGroup.getCover());
		oldGroup.setName(newGroup.getName());
		oldGroup.setRestriction(newGroup.getRestriction());
		oldGroup.setDescription(newGroup.getDescription());
		oldGroup.setUrl(newGroup.getUrl());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home acts like back. The refresh item is ignored while a refresh is running, and every
		// selection returns true.
		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			onBackPressed();
		} 
		else if (itemId == R.id.menu_refresh) {
			if (!isRefreshing) {
				// The action view must be set before the animation starts, because getActionView
				// returns the view set here.
				item.setActionView(refreshActionView);
				item.getActionView().startAnimation(refreshRotation);
				onRefresh();
			}
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		getSupportMenuInflater().inflate(R.menu.activity_home, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/* Retrieve passed data/object if there is any */
		Notification note = NotificationCenter.INSTANCE.pull("group");
		// The hub entry is removed only once a Group was actually obtained from it.
		if (note != null) {
			this.group = (Group) note.getData("data");
			if (this.group != null) {
				NotificationCenter.INSTANCE.remove("group");
			}
		}

		/* If no valid data/object is passed, terminate the activity */
		if (this.group == null) {
			// Without a Group, none of the setup below runs, so every view field stays null.
			finish();
		} else {
			setContentView(R.layout.activity_group_feeds);
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.groupFeedsListView);
			this.loadMoreListener = new LoadMoreListener(this, 0);
			LayoutInflater inflater = getLayoutInflater();
			/* Set Up Header View */
			this.setUpHeaderView();
			/* Set Up FooterView */
			this.footerView = inflater.inflate(R.layout.footer_view_loading_indicator, null);
			
			// A pull-to-refresh fetches the latest feeds without setting isRefreshing;
			// onRequestSuccess spots it through mPullRefreshListView.isRefreshing() instead.
			this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getLatestGroupFeeds(
							GroupFeedsActivity.this, 
							group.getId(), AppNetworkManager.INSTANCE.getAccessToken());
				}
			});

			this.listView = (ListView) findViewById(R.id.group_feeds_list);
			
			// Header and footer are added here, before the adapter is set in a callback.
			if (headerView != null) {
				listView.addHeaderView(headerView);
			}
			if (footerView != null) {
				listView.addFooterView(footerView);
			}
			
			// The scroll listener calls onLoadMore when paging is enabled through isLoadingMore.
			this.listView.setOnScrollListener(loadMoreListener);
			/* Set Up Initial Loading Indicator */
			this.initialLoadingIndicatorView = 
					AppUtils.sharedInstance.setUpInitialLoadingIndicator(
							findViewById(android.R.id.content), 
							R.id.groupFeedsInitialLoadingIndicator, 
							"Loading", 
							(group.getName() + " feeds"));
		
			/* Must be called after the initial loading indicator is set up */
			this.getFeeds();
			
			/* Composer */
			this.btnComposer = 
					(ImageButton) findViewById(R.id.btn_composer);
			btnComposer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showComposer();
				}
			});
			toggleComposerVisibility();
			
			/* Setting up loading indicator */
			this.refreshRotation = AnimationUtils.loadAnimation(this,
					R.anim.clockwise_rotation);
			// Repeats without end, so the icon spins until onRefreshComplete clears the action
			// view.
			this.refreshRotation.setRepeatCount(Animation.INFINITE);
			this.refreshActionView = (ImageView) getLayoutInflater().inflate(
					R.layout.loading_refresh, null);
		}
	}

	/**
	 * Rewrites the header with the current group name, today's date, the cover and the avatar,
	 * creating the shared image loader first if it does not exist yet.
	 */
	private void updateHeaderView() {
		if (headerView != null) {
			String dateText = 
					DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
	
			if(GroupJumpApplication.getImageLoader() == null){
				GroupJumpApplication.setImageLoader(this);
			}
			
			TextView userFullNameTextView = 
					(TextView) headerView.findViewById(R.id.userFullName);
			if (userFullNameTextView != null) {
				userFullNameTextView.setText(group.getName());
			}
			
			TextView dateTextView = 
					(TextView) headerView.findViewById(R.id.dateDisplay);
			if (dateTextView != null) {
				dateTextView.setText(dateText);
			}
			
			ImageView coverPhotoImageView = 
					(ImageView) headerView.findViewById(R.id.coverPhoto);
			GroupJumpApplication
					.getImageLoader()
					.displayImage(group.getCover(), coverPhotoImageView,
						AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			
			ImageView userAvatarImageView = 
					(ImageView) headerView.findViewById(R.id.userAvatar);
			GroupJumpApplication
					.getImageLoader()
					.displayImage(group.getAvatar(), userAvatarImageView,
						AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		}
	}

	/**
	 * Builds the cover header from the group's name, avatar and cover plus today's date. It then
	 * hides the latest-feeds label, shadows the avatar and turns the name and date white.
	 */
	private void setUpHeaderView() {
		String dateText = DateFormat.getDateInstance().format(
				Calendar.getInstance().getTime());
		
		this.headerView = 
				AppUtils.sharedInstance.setUpCoverHeaderView(
						getLayoutInflater(), 
						this, 
						findViewById(android.R.id.content), 
						R.layout.header_view_cover, 
						R.id.cover_header_container_view,
						R.id.userFullName, 
						R.id.dateDisplay, 
						R.id.coverPhoto, 
						R.id.userAvatar, 
						this.group.getName(), 
						dateText, 
						this.group.getAvatar(), 
						this.group.getCover(), 
						this.getSupportFragmentManager());
		if (headerView != null) {
			this.feedsLabel = 
					(TextView) headerView.findViewById(R.id.latestFeeds);
			this.feedsLabel.setVisibility(View.INVISIBLE);
			TextView tvName = 
					(TextView) headerView.findViewById(R.id.userFullName);
			TextView tvDate = 
					(TextView) headerView.findViewById(R.id.dateDisplay);
			ImageView ivAvatar = 
					(ImageView) headerView.findViewById(R.id.userAvatar);
			// Place Drop Shadow at Avatar View
			ivAvatar.setBackgroundResource(R.drawable.drop_shadow_background);
			// Set the font color to white
			tvName.setTextColor(Color.WHITE);
			tvDate.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * INVISIBLE keeps the button's layout space when it is hidden.
	 */
	private void toggleComposerVisibility() {
		if (willShowComposer()) {
			btnComposer.setVisibility(View.VISIBLE);
		}
		else {
			btnComposer.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Members get a latest-feeds request and the method returns true. Non-members go through the
	 * failure path, get a pull listener that only ends the gesture, and have paging turned off.
	 */
	private boolean getFeeds() {
		boolean shouldLoadMore = false;
		if (isValidMember()) {
			com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance
					.getLatestGroupFeeds(this, group.getId(), AppNetworkManager
							.INSTANCE.getAccessToken());
			shouldLoadMore = true;
		} else {
			onRequestFailure(null, null);
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							mPullRefreshListView.onRefreshComplete();
						}
					});
			loadMoreListener.isLoadingMore(false);
		}
		return shouldLoadMore;
	}

	/**
	 * Membership requires the member type to equal "member" exactly; a null group or null type
	 * counts as not a member.
	 */
	private boolean isValidMember() {
		return group != null
				&& group.getMemberType() != null
				&& group.getMemberType()
						.equals("member");
	}
	
	/**
	 * Shows the composer to a member who is owner or administrator, or to any member when the
	 * group allows members to post and comment. A plain member of a group with a different
	 * restriction gets false.
	 */
	protected boolean willShowComposer() {
		return isValidMember()
				&& (this.group.getRole() == Jumper.JumperRole.owner
						|| this.group.getRole() == Jumper.JumperRole.administrator || this.group
						.getRestriction() ==
								Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT);
	}
	
	private void showComposer() {
		Intent composerIntent = new Intent(this, ComposerActivity.class);
		composerIntent.putExtra("groupName", group.getName());
		composerIntent.putExtra("groupId", group.getId());
		// The composer's posts come back through onActivityResult under COMPOSE.
		startActivityForResult(composerIntent, COMPOSE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestSuccess(Object info, String message) {

		// Only an exact ArrayList counts as a page; any other result just turns paging off before
		// the shared cleanup.
		if (info != null && info.getClass() == ArrayList.class) {
			ArrayList<Post> postsInfo = (ArrayList<Post>) info;
			// First load: the list, adapter and ListView binding are all created here.
			if (posts == null && adapter == null && listView != null) {
				posts = new ArrayList<Object>(postsInfo);
				adapter = new FeedsAdapter(this, 0, posts);
				adapter.setFragmentManager(this.getSupportFragmentManager());
				listView.setAdapter(adapter);
			} else if (!mPullRefreshListView.isRefreshing() && !isRefreshing) {
				posts.ensureCapacity(posts.size() + postsInfo.size());
				posts.addAll(postsInfo);
				adapter.notifyDataSetChanged();
			} else {
				// A refresh replaces the whole list with a new adapter, dropping posts added by
				// the composer or earlier paging.
				posts = new ArrayList<Object>(postsInfo);
				adapter = new FeedsAdapter(this, 0, posts);
				adapter.setFragmentManager(this.getSupportFragmentManager());
				listView.setAdapter(adapter);
				// Since refreshing, try to update group information
				onGroupDetailsUpdate();
			}

			// The next page id comes from the last real Post found scanning from the end, so
			// non-Post items in the list are skipped. For example, if the list ends with two
			// non-Post items, the Post just before them supplies the id. With no Post at all, or
			// an empty page, paging is switched off.
			if (postsInfo.size() > 0) {
				boolean isPostFound = false;
				for (int i = posts.size()-1; i>-1; i--) {
					Object rawPost = posts.get(i);
					if (rawPost != null && rawPost.getClass() == Post.class) {
						Post lastPost = (Post) rawPost;
						this.currentPageId = lastPost.getPageId();
						this.loadMoreListener.isLoadingMore(true);
						isPostFound = true;
						break;
					}
				}
				if (!isPostFound) {
					this.loadMoreListener.isLoadingMore(false);
				}
			} else {
				this.loadMoreListener.isLoadingMore(false);
			}
		} else {
			this.loadMoreListener.isLoadingMore(false);
		}

		// Hides the paging footer that onLoadMore showed.
		if (this.footerView != null && 
				this.footerView.getVisibility() == View.VISIBLE) {
			this.footerView.setVisibility(View.GONE);
		}

		// Stop Loading processes
		toggleInitialLoadingIndicatorView(View.GONE);
		didFinishInitialLoading = true;
		this.mPullRefreshListView.onRefreshComplete();
		this.onRefreshComplete();
		setGroupFeedsAdapter();
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		/* Important: for handling initial loading view */
		if (!didFinishInitialLoading) {
			toggleInitialLoadingIndicatorView(View.VISIBLE);
		}
	}

	/**
	 * Ends the initial loading state, the pull-to-refresh and the paging footer and guarantees an
	 * adapter exists, then warns about connectivity or an empty feed. An INVALID_AUTHENTICATION
	 * status adds the logged-out prompt; loggedOutView keeps it from being added twice.
	 */
	@Override
	public void onRequestFailure(Object info, String message) {
		/* Important: for handling initial loading view */
		toggleInitialLoadingIndicatorView(View.GONE);
		didFinishInitialLoading = true;
		if (this.footerView != null) {
			this.footerView.setVisibility(View.GONE);
		}
		this.mPullRefreshListView.onRefreshComplete();
		this.setGroupFeedsAdapter();

		/* If no internet, notify user */
		if (!ConnectionDetector.isConnectingToInternet(this)) {
			Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_LONG)
					.show();
		} else if (posts == null || posts.size() == 0) {
			Toast.makeText(this, "No posts available.", Toast.LENGTH_SHORT)
					.show();
		}

		// Only a URLRequestStatus value can set off the logged-out prompt; getFeeds passes null,
		// so it never does.
		if (info != null && info.getClass() == URLRequest.URLRequestStatus.class) {
			URLRequest.URLRequestStatus status = (URLRequest.URLRequestStatus) info;
			if (status == URLRequest.URLRequestStatus.INVALID_AUTHENTICATION) {
				if (loggedOutView == null) {
					this.loggedOutView = getLayoutInflater().inflate(
							R.layout.view_prompt_logged_out, null);
					ViewGroup root = (ViewGroup) findViewById(R.id.group_feeds_root);
					root.addView(this.loggedOutView);
				}
			}
		}

		// Clears the refresh spinner and, if a refresh was running, copies group details from any
		// Posts already listed.
		this.onRefreshComplete();
	}

	/**
	 * Ensures an empty list and adapter exist after a load ends with nothing, so later code can
	 * read posts and use the adapter.
	 */
	private void setGroupFeedsAdapter() {
		if (posts == null) {
			this.posts = new ArrayList<Object>(0);
			this.adapter = new FeedsAdapter(this, 0,
					this.posts);
			this.listView.setAdapter(adapter);
		}
	}

	/**
	 * Shows the footer and requests the page before currentPageId. The result comes back through
	 * onRequestSuccess's append branch.
	 */
	@Override
	public void onLoadMore() {
		if (this.currentPageId != null) {
			if (this.footerView != null
					&& this.footerView.getVisibility() == View.GONE) {
				this.footerView.setVisibility(View.VISIBLE);
			}
			com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getPreviousGroupFeeds(this, group.getId(),
					this.currentPageId, AppNetworkManager.INSTANCE.getAccessToken());
		}
	}

	/**
	 * Changes visibility only when it differs; does nothing before the indicator exists.
	 */
	private void toggleInitialLoadingIndicatorView(int visibility) {
		if (initialLoadingIndicatorView != null
				&& initialLoadingIndicatorView.getVisibility() != visibility) {
			initialLoadingIndicatorView.setVisibility(visibility);
		}
	}

	/**
	 * Applies the same rule as willShowComposer to a given group, but also keeps the button hidden
	 * when the role or restriction is null.
	 */
	public void toggleHideComposer(Group group) {
		// Disable composer by default
		if (this.btnComposer != null) {
			this.btnComposer.setVisibility(View.INVISIBLE);
		}
		
		if (group != null) {
			Jumper.JumperRole role = group.getRole();
			Group.GroupRestriction restriction = group.getRestriction();
			if (role != null && restriction != null) { 
				// Only proceed if not null
				if ((role == Jumper.JumperRole.owner ||
						role == Jumper.JumperRole.administrator || 
						restriction == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT) &&
						"member".equals(group.getMemberType())) {
					// Show composer if user role is owner or administrator or if 
					// the group allows both posting and commenting, and the user
					// is a member of the group.
					this.btnComposer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Fills the header from the Group held by AppNetworkManager.INSTANCE, not from this.group,
	 * which it leaves unchanged. It does nothing unless that group, a card and the card's company
	 * are all present.
	 */
	public void onGroupDetailsUpdate() {

		if (headerView != null) {

			AppNetworkManager NM = AppNetworkManager.INSTANCE;
			if (NM.getGroup() != null && NM.getCard() != null
					&& NM.getCard().getCompany() != null) {

				// Collect data
				String name = NM.getGroup().getName();
				String dateText = DateFormat.getDateInstance().format(
						Calendar.getInstance().getTime());
				String avatarUrl = NM.getGroup().getAvatar();
				String coverPhotoUrl = NM.getGroup().getCover();

				// Assign
				TextView tvName = (TextView) headerView
						.findViewById(R.id.userFullName);
				TextView tvDate = (TextView) headerView
						.findViewById(R.id.dateDisplay);
				ImageView ivAvatar = (ImageView) headerView
						.findViewById(R.id.userAvatar);
				ImageView ivCover = (ImageView) headerView
						.findViewById(R.id.coverPhoto);

				if (GroupJumpApplication.getImageLoader() == null) {
					GroupJumpApplication.setImageLoader(this);
				}

				tvName.setText(name);
				tvDate.setText(dateText);

				// Assign - Images
				GroupJumpApplication.getImageLoader().displayImage(avatarUrl,
						ivAvatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
				GroupJumpApplication.getImageLoader().displayImage(coverPhotoUrl,
						ivCover, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
		}
	}
}
