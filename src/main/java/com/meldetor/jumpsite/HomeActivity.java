/*
 * Runs a sliding-menu home screen: the activity places a left menu fragment, a center feed
 * fragment and a right card-details fragment in one transaction, and passes posts written in the
 * composer back into the feed. HomeFeedFragment asks AppNetworkManager.INSTANCE for data and gets
 * every answer through the URLRequestCallback methods. onRequestSuccess branches on the runtime
 * class of each result: a list of feed items, a Group, a User or a MembershipCard. Group, user and
 * card results are saved as JSON in the package-named SharedPreferences and set as the shared
 * AppNetworkManager state, which onResume, the header and the composer button then read. Paging
 * keeps currentPageId, taken from the last Post in the list, and LoadMoreListener calls onLoadMore
 * to fetch older items.
 */
package com.meldetor.jumpsite;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldetor.groupjump.BaseSlidingFragmentActivity;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.adapters.FeedsAdapter;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.gcm.AppGCMServerUtilities;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.ConnectionDetector;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity whose center pane is the feed; the three fragment fields let onResume, onActivityResult
 * and getRightFragment reach the fragments that onCreate committed.
 */
@SuppressLint("NewApi")
public class HomeActivity extends BaseSlidingFragmentActivity {

	/**
	 * Request code that showComposer passes to the host activity's startActivityForResult;
	 * onActivityResult matches it to read the new posts.
	 */
	public static final int COMPOSE = 1;
	HomeFeedFragment centerFragment;

	/**
	 * The composer or another screen may have changed the shared group meanwhile, so the list is
	 * redrawn and composer visibility is worked out again; centerFragment is null only before
	 * onCreate assigns it.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        if (centerFragment != null)
        {
            centerFragment.notifyAdapter();
            centerFragment.toggleHideComposer(AppNetworkManager.INSTANCE.getGroup());
        }


    }


	ListMenuFragment leftFragment;
	CardDetailsFragment rightFragment;


	/**
	 * With no valid session from MainActivity, a toast is shown, the session is cleared through
	 * ListMenuFragment and the activity is finished; finish() only schedules the close, so
	 * onCreate carries on after this call.
	 */
	private void initInfo()
	{
		boolean isLoggedIn = MainActivity.isSessionValid(this);
		if (!isLoggedIn)
		{
			Toast.makeText(this, "The application crashed. Please report this at support@appsupport.example. Thanks!", Toast.LENGTH_LONG).show();
			ListMenuFragment.nullifySession(this);
			this.finish();
		}
	}

	protected CardDetailsFragment getRightFragment()
	{
		return rightFragment;
	}


	/**
	 * The behind view and content view are set before their frames are filled, and the left
	 * fragment receives the center and right fragments so that menu actions can drive them; all
	 * three replacements are committed together at the end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initInfo();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("");
		View view = getLayoutInflater().inflate(R.layout.view_custom_home, null);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		AppGCMServerUtilities.INSTANCE.handleGCMRegistration(this.getApplicationContext());

		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		centerFragment = HomeFeedFragment.create();
		// The card pane starts from whatever card AppNetworkManager holds now; a later card result
		// refreshes it through getRightFragment().onGroupDetailsUpdate().
		rightFragment = CardDetailsFragment.create(AppNetworkManager.INSTANCE.getCard());
		leftFragment = ListMenuFragment.create(centerFragment, rightFragment);

		t.replace(R.id.sliding_menu_frame, leftFragment);


		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// LEFT_RIGHT allows the right-hand secondary menu set further down, and TOUCHMODE_MARGIN
		// lets a swipe open a menu only from the screen edge.
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setBehindOffsetRes(R.dimen.sliding_menu_offset);

		setContentView(R.layout.sliding_menu_content_frame);
		t.replace(R.id.sliding_menu_content_frame, centerFragment);

		sm.setSecondaryMenu(R.layout.sliding_menu_frame_two);

		t.replace(R.id.sliding_menu_frame_two, rightFragment);

		t.commit();

	}

	/**
	 * The composer returns its new posts as JSON strings in the newPosts list; each one is parsed
	 * into a Post, given the date text "Just now" and put at the top of the feed. Null entries are
	 * skipped, and cancelled results or other request codes do nothing here.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case COMPOSE:
			{
				if (data != null)
				{
					ArrayList<String> postInfoStrings = data.getStringArrayListExtra("newPosts");
					if (postInfoStrings != null && postInfoStrings.size() > 0)
					{

						for (String postString : postInfoStrings)
						{
							if (postString != null)
							{
								Gson gson = new Gson();
								Post post = gson.fromJson(postString, Post.class);
								post.setDate("Just now");
							// Each post goes to index 0, so for the strings A then B the feed
							// shows B above A.
							centerFragment.updateHomeFeeds(post);
							
							Log.v("NEW POST", postString);
							}

						}
					}

				}

			}
			break;
			default:
				break;
			}



		}
		// Runs for every result, so requests started from fragments still get their results
		// through the superclass.
		super.onActivityResult(requestCode, resultCode, data);

	}


	/*
	 * ==========================================================================
	 * Home Feed Fragment
	 * =========================================================================
	 */


	public static class HomeFeedFragment extends SherlockListFragment implements URLRequestCallback, LoadMoreListener.LoadMoreCallback, GroupDetailsActivity.GroupDetailsUpdateCallback{

		/**
		 * Backing list for FeedsAdapter, which can hold items other than Post; it stays null until
		 * the first non-empty page or a composed post arrives.
		 */
		private ArrayList<Object> feeds;
		private FeedsAdapter adapter;
		private LoadMoreListener loadMoreListener;
		/**
		 * Page id of the last Post in feeds, sent to getPreviousHomeFeedsInPremium to fetch older
		 * items; while it is null, onLoadMore does nothing.
		 */
		private String currentPageId;
		private ListView listView;
		private View headerView;
		private View footerView;
		private View initialLoadingIndicatorView;
		private Animation refreshRotation;
		private ImageView refreshActionView;
		private ProgressDialog progressDialog;
		private Menu menu;
		private ImageButton btnComposer;
		private PullToRefreshListView mPullRefreshListView;
		private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
		/**
		 * Stays false until the first success or failure, so onRequestStart shows the full loading
		 * indicators only for the first load.
		 */
		private boolean didFinishInitialLoading = false;
		/**
		 * True from a menu refresh until onRefreshComplete; it blocks a second menu refresh and
		 * makes the next list result replace the feed instead of adding to it.
		 */
		private boolean isRefreshing = false;
		/**
		 * Set by the header toggle so that the next list result replaces the feed; it is cleared
		 * once that happens.
		 */
		boolean isLatestFeeds = false;
		View feedsLoadingView;		
		private View loggedOutView;

		public static HomeFeedFragment create()
		{
			return new HomeFeedFragment();
		}

		public void notifyAdapter()
		{
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}



		/**
		 * Puts a new post at the top, creating the list and adapter if no page has loaded yet;
		 * listView comes from onCreateView, so that must have run first.
		 */
		public void updateHomeFeeds(Post post)
		{
			if (feeds == null)
			{
				feeds = new ArrayList<Object>(0);
			}

			feeds.ensureCapacity(feeds.size() + 1);
			feeds.add(0, post);
		
			if (adapter == null)
			{
				adapter = new FeedsAdapter(this.getActivity(), 0, feeds);
				
			}
			
			if (listView.getAdapter() == null)
			{
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}


		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			// The rotation repeats without end on the refresh action view until onRefreshComplete
			// clears it.
			refreshRotation = AnimationUtils.loadAnimation(this.getSherlockActivity(), R.anim.clockwise_rotation);
			refreshRotation.setRepeatCount(Animation.INFINITE);
			refreshActionView = (ImageView)getLayoutInflater(savedInstanceState).inflate(R.layout.loading_refresh, null);

		}





		@Override
		public void onCreateOptionsMenu(
				com.actionbarsherlock.view.Menu menu,
				MenuInflater inflater) {
			inflater.inflate(R.menu.activity_home, menu);
			this.menu = menu;
			super.onCreateOptionsMenu(menu, inflater);
		}


		/**
		 * Hides the button first, then shows it only when the user is owner or administrator or
		 * the group lets members post, and the member type is "member". A null group, role or
		 * restriction leaves it hidden. For example, an administrator with member type "member"
		 * sees the button, while the same role with any other member type does not.
		 */
		public void toggleHideComposer(Group group)
		{
			if (btnComposer != null)
			{
				btnComposer.setVisibility(View.INVISIBLE);
			}
			if (group != null)
			{
				Jumper.JumperRole role = group.getRole();
				Group.GroupRestriction restriction = group.getRestriction();
				if (role != null && restriction != null)
				{
					if (role == Jumper.JumperRole.owner ||
							role == Jumper.JumperRole.administrator ||
							restriction == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT)
					{
						if (group.getMemberType().equals("member"))
						{
							btnComposer.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		/**
		 * Only menu_refresh is handled, and only when no menu refresh is running; true is returned
		 * for every item, which marks it as consumed.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_refresh:
				if(!isRefreshing)
				{
					item.setActionView(refreshActionView);
					item.getActionView().startAnimation(refreshRotation);
					onRefresh();
				}
				break;
			}

			return true;
		}

		/**
		 * Sends several separate requests back to this fragment: the feed's first page, the
		 * default group and the card details when a card is held, and the user info. Each result
		 * comes back in onRequestSuccess and is handled by its class. The card view in the
		 * activity's placeholder is redrawn at once from the current card.
		 */
		private void onRefresh()
		{
			isRefreshing = true;
			if (feedsLoadingView != null)
			{	
				feedsLoadingView.setVisibility(View.GONE);
			}

			AppNetworkManager.INSTANCE.getHomeFeedsInPremium(this, (String)AppAtlas.PREMIUM_ID.getValue());

			if(AppNetworkManager.INSTANCE.getCard() != null)
			{
				AppNetworkManager.INSTANCE.getDefaultGroup(this, AppNetworkManager.INSTANCE.getCard().getCompany(), AppNetworkManager.INSTANCE.getAccessToken());
				AppNetworkManager.INSTANCE.getMyMembershipCardDetails(this,AppNetworkManager.INSTANCE.getCard());

				ViewGroup cardViewPlaceholder = (ViewGroup) getActivity().findViewById(R.id.cardDetailsCardPlaceholder);
				AppUtils.sharedInstance.inflateMembershipCardViewWithData(AppNetworkManager.INSTANCE.getCard(), this.getActivity(), cardViewPlaceholder);
			}

			// User info comes from the network manager in the groupjump package, but still reports
			// to this fragment's callbacks.
			com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getUserInfo(this, AppNetworkManager.INSTANCE.getAccessToken());

		}


		/**
		 * Clears the refresh flag and stops the spinning action view; it is called by the list
		 * branch of onRequestSuccess and by onRequestFailure.
		 */
		private void onRefreshComplete() 
		{

			isRefreshing = false;

			// menu is set in onCreateOptionsMenu; a result may arrive before the options menu
			// exists, with no spinner to stop yet.
			MenuItem refreshItem = menu != null ? menu.findItem(R.id.menu_refresh) : null;
			if (refreshItem != null)
			{
				if (refreshItem.getActionView() != null)
				{
					refreshItem.getActionView().clearAnimation();
				}
				refreshItem.setActionView(null);
			}

		}

		/**
		 * Opens ComposerActivity with the group's name and id when the shared group's role or
		 * restriction allows posting; without an attached activity or a group, nothing happens.
		 */
		final void showComposer()
		{
			if (this.getActivity() != null)
			{
				Group group = AppNetworkManager.INSTANCE.getGroup();

				if (group != null)
				{
					Jumper.JumperRole userRole = group.getRole();
					Group.GroupRestriction restriction = group.getRestriction();
					if ((userRole == Jumper.JumperRole.owner) || 
						(userRole == Jumper.JumperRole.administrator) ||
						(restriction == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT))
					{
						Intent intent = new Intent(this.getActivity(), ComposerActivity.class);
						intent.putExtra("groupName", group.getName());
						intent.putExtra("groupId", group.getId());
						// The request is started on the activity, not the fragment, so the COMPOSE
						// result arrives in HomeActivity.onActivityResult.
						this.getActivity().startActivityForResult(intent,HomeActivity.COMPOSE);
					}
				}
			}
		}

		/**
		 * Wires the menu buttons, pull-to-refresh, footer, cover header and composer button, then
		 * starts the first feed request. The footer and header are added to listView before any
		 * adapter is set on it.
		 */
		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_home, container, false);

			view.findViewById(R.id.leftButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The menus open only when the host's direct superclass is
							// BaseSlidingFragmentActivity, which is true for HomeActivity.
							if (getActivity() != null && getActivity().getClass().getSuperclass() == BaseSlidingFragmentActivity.class)
							{
								BaseSlidingFragmentActivity fragmentActiviy = (BaseSlidingFragmentActivity)getActivity();
								fragmentActiviy.showMenu();
							}
						}

					}
					);

			view.findViewById(R.id.rightButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null && getActivity().getClass().getSuperclass() == BaseSlidingFragmentActivity.class)
							{
								BaseSlidingFragmentActivity fragmentActiviy = (BaseSlidingFragmentActivity)getActivity();
								fragmentActiviy.showSecondaryMenu();
							}
						}

					}
					);

			footerView = inflater.inflate(R.layout.footer_view_loading_indicator, null);
			feedsLoadingView = view.findViewById(R.id.initialLoadingIndicator);
			mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.homeFeeds);
			btnComposer = (ImageButton)view.findViewById(R.id.btn_composer);
			mPullRefreshListView.setEnabled(false);
			// A pull refresh asks only for the first page again; its result replaces the list
			// because mPullRefreshListView.isRefreshing() is true when it arrives.
			refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					feedsLoadingView.setVisibility(View.GONE);
					
					AppNetworkManager.INSTANCE.getHomeFeedsInPremium(HomeFeedFragment.this, (String)AppAtlas.PREMIUM_ID.getValue());

				}
			};

			mPullRefreshListView.setOnRefreshListener(refreshListener);

			listView = (ListView)view.findViewById(R.id.home_feeds_list);
			// Added as not selectable; onLoadMore shows it while an older page loads, and both
			// result callbacks hide it.
			listView.addFooterView(footerView, null, false);
			setupCoverHeaderView(inflater, view);
			// Scrolling near the end makes LoadMoreListener call onLoadMore; onRequestSuccess
			// passes it true when a Post supplied a page id and false otherwise.
			loadMoreListener = new LoadMoreListener(this, 0);
			listView.setOnScrollListener(loadMoreListener);
			initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(view, R.id.flowFeedsInitialLoadingIndicator, "Loading", "");
			toggleHideComposer(AppNetworkManager.INSTANCE.getGroup());
			btnComposer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showComposer();
				}
			});
			AppNetworkManager.INSTANCE.getHomeFeedsInPremium(this, (String)AppAtlas.PREMIUM_ID.getValue());


			return view;
		}

		/**
		 * Shows the footer and asks for the items older than currentPageId; before any page id is
		 * known, this does nothing.
		 */
		@Override
		public void onLoadMore() {

			if (currentPageId != null)
			{
				if (footerView != null && footerView.getVisibility() == View.GONE)
				{
					footerView.setVisibility(View.VISIBLE);
				}
				AppNetworkManager.INSTANCE.getPreviousHomeFeedsInPremium(this, AppAtlas.PREMIUM_ID.getValue().toString(), currentPageId);
			}

		}

		/**
		 * One callback serves every request kind, so it branches on the exact class of info.
		 * Results that arrive after the fragment has left its activity are dropped, and any
		 * progress dialog is dismissed at the end.
		 */
		@Override
		public void onRequestSuccess(Object info, String message) {

			if (this.getActivity() != null)
			{
				if (info != null && info.getClass() == ArrayList.class)
				{

					ArrayList<Object> items = (ArrayList<Object>)info;

					if (items.size() > 0)
					{
						// First non-empty page: the list and adapter are built from it.
						if ((feeds == null) && (adapter == null) && (listView != null))
						{
							if (this.getActivity() != null)
							{
								feeds = new ArrayList<Object>(items);
								adapter = new FeedsAdapter(this.getActivity(), 0, feeds);
								listView.setAdapter(adapter);
							}
						}
						else
						{
							if (((mPullRefreshListView.isRefreshing() || isRefreshing) && this.getActivity() != null) || isLatestFeeds)
							{
								// a refresh or a switch of the latest-feeds type replaces the whole list
								feeds = new ArrayList<Object>(items);
								adapter = new FeedsAdapter(this.getActivity(), 0, feeds);
								listView.setAdapter(adapter);
								onGroupDetailsUpdate();

								if (isLatestFeeds == true)
								{
									isLatestFeeds = false;
								}
							}
							else
							{
								// Otherwise the items are an older page from onLoadMore and are
								// added at the end.
								feeds.ensureCapacity(feeds.size() + items.size());
								feeds.addAll(items);
								adapter.notifyDataSetChanged();
							}
						}

						// Scans from the end for the last Post so the next onLoadMore continues
						// after it. For example, with [Post p1, Post p2, x], where x is some other
						// item, the scan skips x and takes p2's page id.
						boolean isPostFound = false;

						if (feeds != null && feeds.size() > 0)
						{
							for (int i = feeds.size() - 1; i > -1; i--)
							{
								Object rawPost = feeds.get(i);
								if (rawPost != null && rawPost.getClass() == Post.class)
								{
									Post lastPost = (Post)rawPost;
									currentPageId = lastPost.getPageId();
									isPostFound = true;
									break;
								}
							}
						}
						else
						{
							currentPageId = "";
						}


						// Paging stays on only when a Post supplied a page id; an empty page or a
						// list without a Post turns it off.
						if (!isPostFound)
						{
							loadMoreListener.isLoadingMore(false);
						}
						else
						{
							loadMoreListener.isLoadingMore(true);	
						}

					}
					else
					{
						loadMoreListener.isLoadingMore(false);
					}

					if (footerView != null && footerView.getVisibility() == View.VISIBLE)
					{
						footerView.setVisibility(View.GONE);
					}


					// Any list result, even an empty one, ends the first-load state and both
					// refresh spinners, and setGroupFeedsAdapter gives the list an empty adapter
					// if it has none yet.
					toggleInitialLoadingIndicatorView(View.GONE);
					feedsLoadingView.setVisibility(View.GONE);


					didFinishInitialLoading = true;

					mPullRefreshListView.onRefreshComplete();
					onRefreshComplete();

					setGroupFeedsAdapter();
				}
				
				else if (info != null && info.getClass() == Group.class)
				{
					// The group is saved as JSON under groupInfo and becomes the shared group;
					// then the header and composer button are redrawn from it.
					SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

					Group aGroup = (Group)info;

					Gson gson = new Gson();
					String jsonGroupInfo = gson.toJson(aGroup);

					if (!TextUtils.isEmpty(jsonGroupInfo))
					{
						preferences.edit().putString("groupInfo", jsonGroupInfo).commit();
						AppNetworkManager.INSTANCE.setGroup(aGroup);
						onGroupDetailsUpdate(aGroup);
					}

				}
				
				else if (info.getClass() == User.class)
				{
					// The user is saved under userInfo and set as the shared user; nothing on
					// screen changes here.
					SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

					Gson gson = new Gson();
					User user = (User)info;


					String jsonUserInfo = gson.toJson(user);
					if (!TextUtils.isEmpty(jsonUserInfo))
					{
						preferences.edit().putString("userInfo", jsonUserInfo).commit();
						AppNetworkManager.INSTANCE.setUser(user);
					}
				}

				// The last link of the chain above, so only a result of no known type reaches the
				// else below and switches load-more off.
				else if (info.getClass() == MembershipCard.class)
				{
					// A new card is saved under cardInfo and becomes the shared card; its company
					// is then used to request the default group again, and the right-hand card
					// pane is told to update.
					SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

					MembershipCard newCard = (MembershipCard)info;

					if(newCard != null)
					{
						Gson gson = new Gson();
						String jsonCardInfo = gson.toJson(newCard);
						if(jsonCardInfo != null)
						{
							preferences.edit().putString("cardInfo", jsonCardInfo).commit();
							AppNetworkManager.INSTANCE.setCard(newCard);

							AppNetworkManager.INSTANCE.getDefaultGroup(this, newCard.getCompany(), AppNetworkManager.INSTANCE.getAccessToken());
							HomeActivity homeActivity = (HomeActivity)getActivity();



							if (homeActivity.getRightFragment() != null)
							{
								homeActivity.getRightFragment().onGroupDetailsUpdate();
							}
						}
					}
				}

				else
				{
					loadMoreListener.isLoadingMore(false);

				}




				if (progressDialog != null)
				{
					progressDialog.dismiss();

				}
			}
		}

		/**
		 * Only before the first result or failure does a starting request show the full-screen and
		 * inline loading indicators.
		 */
		@Override
		public void onRequestStart(Object info, String message, URLRequest request) {
			if (this.getActivity() != null)
			{
				if (!didFinishInitialLoading)
				{
					toggleInitialLoadingIndicatorView(View.VISIBLE);
					feedsLoadingView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Any failure ends the first-load state, hides the loaders, gives the list an empty
		 * adapter if needed and stops the refresh spinner. INVALID_AUTHENTICATION adds the
		 * logged-out prompt, and a lost connection shows a toast.
		 */
		@Override
		public void onRequestFailure(Object info, String message) {
			if (this.getActivity() != null)
			{
				
				toggleInitialLoadingIndicatorView(View.GONE);


				didFinishInitialLoading = true;

				feedsLoadingView.setVisibility(View.GONE);

				// A failed older page takes its loading footer away too.
				if (footerView != null && footerView.getVisibility() == View.VISIBLE)
				{
					footerView.setVisibility(View.GONE);
				}

				setGroupFeedsAdapter();
				onRefreshComplete();

				if (info.getClass() == URLRequest.URLRequestStatus.class)
				{
					URLRequest.URLRequestStatus status = (URLRequest.URLRequestStatus)info;
					if (status == URLRequest.URLRequestStatus.INVALID_AUTHENTICATION) { 
						showLoggedOutPromptView();						
					}
				}

				if (!ConnectionDetector.isConnectingToInternet(this.getActivity()))
				{
					Toast.makeText(this.getActivity(),"No Internet Connection.", Toast.LENGTH_LONG).show();
				}

			}

		}

		/**
		 * Adds the logged-out prompt to the root layout once; later calls find loggedOutView
		 * already set and add nothing.
		 */
		private void showLoggedOutView()
		{
			RelativeLayout root = (RelativeLayout) this.getView().findViewById(R.id.home_container_root);
			if (root != null)
			{
				if (loggedOutView == null)
				{
					loggedOutView = getActivity().getLayoutInflater().inflate(R.layout.view_prompt_logged_out, null);
					root.addView(loggedOutView);
				}
			}
		}


		private void showLoggedOutPromptView()
		{
			showLoggedOutView();
		}


		/**
		 * Gives the list an empty adapter only when no feed list exists yet, so an existing list
		 * is never replaced here.
		 */
		private void setGroupFeedsAdapter()
		{
			if (feeds == null && this.getActivity() != null)
			{
				feeds = new ArrayList<Object>(0);
				adapter = new FeedsAdapter(this.getActivity(), 0, feeds);
				listView.setAdapter(adapter);
			}
		}

		/**
		 * Changes visibility only when it differs; nothing happens if AppUtils returned no
		 * indicator.
		 */
		private void toggleInitialLoadingIndicatorView(int visibility)
		{
			if (initialLoadingIndicatorView != null)
			{
				if (initialLoadingIndicatorView.getVisibility() != visibility)
				{
					initialLoadingIndicatorView.setVisibility(visibility);
				}
			}
		}





		/**
		 * Builds the cover header from the shared user and group. Without either, the list gets no
		 * header, and later calls to onGroupDetailsUpdate find headerView null and do nothing.
		 */
		private void setupCoverHeaderView(LayoutInflater inflater, View view)
		{
			if (this.getActivity() != null)
			{
				User user = AppNetworkManager.INSTANCE.getUser();
				Group group = AppNetworkManager.INSTANCE.getGroup();
				
				if (user == null || group == null)
					return;

				String name = AppNetworkManager.INSTANCE.getGroup().getName();
				String dateText = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());

				String avatarUrl = group.getAvatar();
				String coverPhotoUrl = group.getCover();

				headerView = AppUtils.sharedInstance.setUpCoverHeaderView(inflater,
						this.getActivity(), view,
						R.layout.header_view_cover,
						R.id.cover_header_container_view,
						R.id.userFullName,
						R.id.dateDisplay,
						R.id.coverPhoto,
						R.id.userAvatar,
						name,
						dateText,
						avatarUrl,
						coverPhotoUrl);


				if (headerView != null)
				{
					TextView tvName = (TextView)headerView.findViewById(R.id.userFullName);
					TextView tvDate = (TextView)headerView.findViewById(R.id.dateDisplay);
					final TextView tvLatest = (TextView)headerView.findViewById(R.id.latestFeeds);
					ImageView ivAvatar = (ImageView)headerView.findViewById(R.id.userAvatar);
					ivAvatar.setBackgroundResource(R.drawable.drop_shadow_background);
					tvName.setTextColor(Color.WHITE);
					tvDate.setTextColor(Color.WHITE);
					tvLatest.setVisibility(View.VISIBLE);
					// The shared header layout starts with the Flow's "Latest comments"; this
					// feed starts with the latest posts.
					tvLatest.setText("Latest posts");
					tvLatest.setTextColor(Color.WHITE);

					tvLatest.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// Each tap swaps the label and asks for the matching type: from
							// "Latest posts" it asks for comments and shows "Latest comments", and
							// the other way round. Labels are compared ignoring case, and any
							// other text does nothing.
							if (tvLatest.getText().toString().equalsIgnoreCase("Latest comments"))
							{
								isLatestFeeds = true;
								tvLatest.setText("Latest posts");
								requestForHomeFeeds("post");
							}
							else if (tvLatest.getText().toString().equalsIgnoreCase("Latest posts"))
							{
								isLatestFeeds = true;
								tvLatest.setText("Latest comments");
								requestForHomeFeeds("comment");
							}

						}
					});
					// Added as not selectable, so the header does not act as a list item; only the
					// label's own listener reacts to taps.
					listView.addHeaderView(headerView, null, false);
				}
			}

		}

		/**
		 * Asks for the first page of the given type, "post" or "comment"; isLatestFeeds, set by
		 * the caller, makes the result replace the list.
		 */
		final void requestForHomeFeeds(String type) 
		{
			AppNetworkManager.INSTANCE.requestForFeedsInHome(this, AppAtlas.PREMIUM_ID.getValue().toString(), type);
			mPullRefreshListView.isRefreshing();
		}



		/**
		 * Redraws the header's name, today's date, avatar and cover from the group and works out
		 * composer visibility again; it needs both the header and a non-null group. The shared
		 * image loader is created on first use.
		 */
		private void onGroupDetailsUpdate(Group group)
		{
			if (this.getActivity() != null && headerView != null)
			{
				Log.v("GROUP DETAILS UPDATE CALLBACK", "Must update cover headerview");
				if (group == null)
				{
					return;
				}


				String name = group.getName();
				String dateText = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());

				String avatarUrl = group.getAvatar();
				String coverPhotoUrl = group.getCover();


				TextView tvName = (TextView)headerView.findViewById(R.id.userFullName);
				TextView tvDate = (TextView)headerView.findViewById(R.id.dateDisplay);
				ImageView ivAvatar = (ImageView)headerView.findViewById(R.id.userAvatar);
				ImageView ivCover = (ImageView)headerView.findViewById(R.id.coverPhoto);

				if (GroupJumpApplication.getImageLoader() == null)
				{
					GroupJumpApplication.setImageLoader(this.getActivity());
				}

				tvName.setText(name);
				tvDate.setText(dateText);
				GroupJumpApplication.getImageLoader().displayImage(avatarUrl, ivAvatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
				GroupJumpApplication.getImageLoader().displayImage(coverPhotoUrl, ivCover, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);

				toggleHideComposer(group);
			}
		}

		/**
		 * Callback form, used after the list is replaced and by other screens: it reads the
		 * current shared group from AppNetworkManager.
		 */
		@Override
		public void onGroupDetailsUpdate() {
			Group group = AppNetworkManager.INSTANCE.getGroup();
			onGroupDetailsUpdate(group);
		}

	}

















}
