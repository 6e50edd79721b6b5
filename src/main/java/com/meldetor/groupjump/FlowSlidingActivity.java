/*
 * Runs the main feed screen: a sliding-menu activity with a navigation menu, a card list as a
 * secondary menu, and a pull-to-refresh feed as its content. The activity keeps the shared
 * AppNetworkManager filled from SharedPreferences on each resume, and both fragments read the
 * current user from it. The feed fragment sends its requests through that manager, passing itself
 * as the URLRequestCallback, and the feed label's text picks the comment or post stream. The page
 * id of the last loaded item drives paging. The menu fragment starts the other screens and runs
 * logout, which clears the stored preferences and the manager's session.
 */
package com.meldetor.groupjump;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.capricorn.RayMenu;
import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldetor.groupjump.cards.CardListContainerActivity;
import com.meldetor.groupjump.gcm.AppGCMServerUtilities;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.FlowAdapter;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.models.social.updates.Update;
import com.meldetor.groupjump.social.GroupsActivity;
import com.meldetor.groupjump.social.MessagesActivity;
import com.meldetor.groupjump.social.NotificationsActivity;
import com.meldetor.groupjump.social.PostComposerActivity;
import com.meldetor.groupjump.social.PrivateMessageComposerActivity;
import com.meldetor.groupjump.social.RequestsActivity;
import com.meldetor.groupjump.social.SettingsActivity;
import com.meldetor.groupjump.social.UpdateComposerActivity;
import com.meldetor.groupjump.social.UpdatesActivity;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity that builds the three sliding-menu panes and restores the session state that the
 * fragments read.
 */
public class FlowSlidingActivity extends BaseSlidingFragmentActivity
{
	protected ListFragment listFragment;
	
	/**
	 * Runs on every resume, so a session that the shared manager no longer holds in memory is
	 * reloaded from SharedPreferences before any fragment asks for the user or token.
	 */
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    
	    User currentUser = AppNetworkManager.sharedInstance.getUser();
	    // The user is reloaded only when the manager has none, so a user already held in memory is
	    // not overwritten.
	    if (currentUser == null)
	    {
	    	AppNetworkManager.sharedInstance.setUser(AppUtils.sharedInstance.getUserInfoFromSharedPreferences(this));
	    }
	    
	    String currentAccessToken = AppNetworkManager.sharedInstance.getAccessToken();
	    // A null token and a zero-length token are both treated as missing and trigger a reload
	    // from preferences.
	    if (currentAccessToken == null || currentAccessToken.length() == 0)
	    {
	    	AppNetworkManager.sharedInstance.setAccessToken(AppUtils.sharedInstance.getAccessTokenFromSharedPreferences(this));
	    }
	    
	    // Unlike the user and token, the notification flag is copied from preferences on every
	    // resume, whatever the manager currently holds.
	    boolean isNotificationEnabled = AppUtils.sharedInstance.isNotificationEnabledFromSharedPreferences(this);
	    AppNetworkManager.sharedInstance.setNotificationEnabled(isNotificationEnabled);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Sets the layout behind the content first, so the sliding_menu_frame container exists for
        // the menu fragment placed in the transaction below.
        setBehindContentView(R.layout.sliding_menu_frame);
        
        // Passes the application context rather than the activity, so the registration does not
        // hold this activity.
        AppGCMServerUtilities.INSTANCE.handleGCMRegistration(getApplicationContext());
        
        // All three replacements go into one transaction that is committed only at the end. By
        // then setBehindContentView, setContentView and setSecondaryMenu have put each container
        // layout in place.
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        Fragment menuFragment = FlowMenuFragment.newInstance();
        Fragment feedFragment = FlowFeedFragment.newInstance();      
        // The card list fragment receives this activity's support fragment manager at creation.
        Fragment cardListFragment = CardListContainerActivity.CardListTabFragment.newInstance(this.getSupportFragmentManager());
        
        t.replace(R.id.sliding_menu_frame, menuFragment);
        // menus on both sides, opened by touching the margin
        getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        getSlidingMenu().setBehindOffsetRes(R.dimen.sliding_menu_offset);
        // The content layout must be set before the feed fragment is placed into
        // sliding_menu_content_frame within the same transaction.
        setContentView(R.layout.sliding_menu_content_frame);
        t.replace(R.id.sliding_menu_content_frame, feedFragment);
        // The secondary menu layout supplies the sliding_menu_frame_two container that the card
        // list fragment is placed into on the next line.
        getSlidingMenu().setSecondaryMenu(R.layout.sliding_menu_frame_two);
        t.replace(R.id.sliding_menu_frame_two, cardListFragment);
        
        t.commit();
        
	}
    
    /**
     * The centre feed. It handles its own network callbacks and the scroll-based paging, and it
     * switches between the comment and post streams when the label is tapped.
     */
    public static class FlowFeedFragment extends ListFragment implements URLRequestCallback, LoadMoreListener.LoadMoreCallback
    {
          /**
           * Backs the adapter. It is null until the first list arrives; later results either
           * replace it or are appended to it.
           */
          private ArrayList<Object> feeds;
          private FlowAdapter adapter;
          private ListView listView;
          private LoadMoreListener loadMoreListener;
          private View headerView;
          private View footerView;
          private ProgressDialog progressDialog;
          private View initialLoadingIndicatorView;
          /**
           * The page id of the last Post or Update in feeds. It is passed as the cursor for older
           * items and set to an empty string when the list is empty.
           */
          private String currentPageId;
          /**
           * Stays false until the first request succeeds or fails, and keeps the start indicators
           * showing only for that first load.
           */
          private boolean didFinishInitialLoading = false;
          View feedsLoadingView;
          TextView feedsLabel;
          PullToRefreshListView mPullRefreshListView;
          /**
           * True from a label tap until the resulting request finishes, so further taps are
           * ignored while a stream switch is in flight.
           */
          boolean willLoadLatestPostsAndComments = false;
		  PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
		
          public static Fragment newInstance() 
          {
        	  return new FlowFeedFragment();
          }
          
          @Override
          public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
          {
        	  View view = inflater.inflate(R.layout.activity_flow, container, false);
        	  // Applies the custom font asset only to the view with id groupjump inside this
        	  // layout.
        	  AppUtils.sharedInstance.changeTextViewFont(this.getActivity(), view, R.id.groupjump, "fonts/maagkramp.ttf");
        	  view.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() 
        	  {
        		  @Override
        		  public void onClick(View v) 
        		  {
				// The check compares the direct superclass, so it matches activities that extend
				// BaseSlidingFragmentActivity directly, such as FlowSlidingActivity, and only then
				// opens the primary menu.
				if(FlowFeedFragment.this.getActivity().getClass().getSuperclass() == BaseSlidingFragmentActivity.class) 
				{
        				  BaseSlidingFragmentActivity slidingActivity = (BaseSlidingFragmentActivity) FlowFeedFragment.this.getActivity();
        				  slidingActivity.showMenu();
				}
        		  }
        	  });
        	  view.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() 
        	  {
        		  @Override
        		  public void onClick(View v) 
        		  {
				// The same direct-superclass check as the left button, here opening the card list
				// in the secondary menu.
				if(FlowFeedFragment.this.getActivity().getClass().getSuperclass() == BaseSlidingFragmentActivity.class) 
				{
					BaseSlidingFragmentActivity slidingActivity = (BaseSlidingFragmentActivity) FlowFeedFragment.this.getActivity();
        				  slidingActivity.showSecondaryMenu();
				}
        		  }
        	  });
        	  
        	  // The header starts with empty name and image urls and today's date in the default
        	  // locale format; it is filled from the user only when one is loaded.
        	  String userFullNameText = "";
        	  String dateText = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
        	  String avatarUrl = "";
        	  String coverPhotoUrl = "";
        	  
        	  User user = AppNetworkManager.sharedInstance.getUser();
        	  if (user != null)
        	  {
        		  userFullNameText = user.getFullName();
        		  avatarUrl = user.getAvatar();
        		  coverPhotoUrl = user.getCover();
        	  }
        	  
        	  // Builds the cover header from the given layout and view ids. The returned view also
        	  // holds the loading indicator and the stream label used below.
        	  headerView = AppUtils.sharedInstance.setUpCoverHeaderView(inflater, this.getActivity(), view, R.layout.header_view_cover, R.id.cover_header_container_view, R.id.userFullName, R.id.dateDisplay, R.id.coverPhoto, R.id.userAvatar, userFullNameText, dateText, avatarUrl, coverPhotoUrl);
        	  
        	  // Inflated without a parent because it is added to the list as a footer. It is shown
        	  // only while older items load.
        	  footerView = inflater.inflate(R.layout.footer_view_loading_indicator, null);
        	  feedsLoadingView = headerView.findViewById(R.id.feedsLoadingIndicator);
        	  feedsLabel = (TextView) headerView.findViewById(R.id.latestFeeds);
        	  
        	  // Each of the three arc menu items opens a separate composer screen: group post,
        	  // update, or private message.
        	  RayMenu arcMenu = (RayMenu) view.findViewById(R.id.ray_menu);
    		ImageView item1 = new ImageView(this.getActivity());
    		ImageView item2 = new ImageView(this.getActivity());
    		ImageView item3 = new ImageView(this.getActivity());
    		item1.setImageResource(R.drawable.button_composer_group_post);
    		item2.setImageResource(R.drawable.button_composer_update);
    		item3.setImageResource(R.drawable.button_composer_message);
    		arcMenu.addItem(item1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentForPostCompose = new Intent(getActivity(), PostComposerActivity.class);
					startActivity(intentForPostCompose);
				}
			});
    		arcMenu.addItem(item2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentForUpdateCompose = new Intent(getActivity(), UpdateComposerActivity.class);
					startActivity(intentForUpdateCompose);
				}
			});
    		arcMenu.addItem(item3, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentForPrivateMessageCompose = new Intent(getActivity(), PrivateMessageComposerActivity.class);
					startActivity(intentForPrivateMessageCompose);
				}
			});
        	  
        	  // Pulling to refresh reloads the newest page of whichever stream the label currently
        	  // names.
        	  mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.flowFeeds);
              refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() 
              {
  				@Override
  				public void onRefresh(PullToRefreshBase<ListView> refreshView) 
  				{
	  					// Hides the header indicator because the pull-to-refresh view shows its
	  					// own progress.
	  					feedsLoadingView.setVisibility(View.GONE);  					
	  					
	  					// The label text is the only record of the active stream, so these literal
	  					// strings must match the ones set in the label's click handler and in
	  					// onLoadMore.
	  					if (feedsLabel.getText().equals("Latest comments"))
	  		        	{
	  						AppNetworkManager.sharedInstance.getFlowLatestCommentFeeds(FlowFeedFragment.this);
	  		        	}
	  		        	else
	  			        {
	  						AppNetworkManager.sharedInstance.getFlowLatestPostFeeds(FlowFeedFragment.this);
	  			        }
  				}
              };
              mPullRefreshListView.setOnRefreshListener(refreshListener);
              listView = mPullRefreshListView.getRefreshableView();
              // The header and footer are added as non-selectable items, and they are added before
              // any adapter is set.
              listView.addHeaderView(headerView, null, false);
              listView.addFooterView(footerView, null, false);
              // Scrolling near the end calls onLoadMore, which fetches older items of the stream
              // on screen from the last known page id.
              loadMoreListener = new LoadMoreListener(this, 0);
              listView.setOnScrollListener(loadMoreListener);
              
              // Sets up the full-screen indicator shown until the first load finishes. The
              // indicator is toggled from the request callbacks.
              initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(view, R.id.flowFeedsInitialLoadingIndicator, "Loading", "Flow Feeds");
              
              // The first load always asks for the comment stream, whatever text the label shows
              // at this point.
              AppNetworkManager.sharedInstance.getFlowLatestCommentFeeds(this);
              
              feedsLabel.setOnClickListener(new View.OnClickListener () 
              {
				@Override
				public void onClick(View v) 
				{
	              	// The tap is accepted only when no stream switch is pending and no
	              	// pull-to-refresh is running, so two requests never race to replace the list.
	              	if (willLoadLatestPostsAndComments == false && mPullRefreshListView.isRefreshing() == false)
	              	{
	  					// Stores the tapped view in the field; the listener is set only on
	  					// feedsLabel, so this is that same label.
	  					feedsLabel = (TextView)v;

	  		        	if (feedsLabel.getText().equals("Latest comments"))
	  		        	{
	  		        		feedsLabel.setText("Latest posts");
	  		        	}
	  		        	else
	  			        {
	  		        		feedsLabel.setText("Latest comments");
	  			        }
	  		        	
	              		// Calls the refresh listener directly, with no refresh view, to request
	              		// the newest page of the stream just named by the label.
	              		refreshListener.onRefresh(null);
	              		// Puts the list into the refreshing state, so the arriving result takes
	              		// the replace branch in onRequestSuccess instead of being appended.
	              		mPullRefreshListView.setRefreshing();
	              		willLoadLatestPostsAndComments = true;
	              	}
				}
          	  });
              return view;
          }

          @Override
          public void onLoadMore() 
          {
        	  // Nothing is requested until a first page has set currentPageId.
        	  if (currentPageId != null)
        	  {
	        	  if (footerView != null && footerView.getVisibility() == View.GONE)
	        	  {
	        		  footerView.setVisibility(View.VISIBLE);
	        	  }
	        	  
	        	  // Older items come from the stream the label shows, as in onRefresh.
	        	  if (feedsLabel.getText().equals("Latest comments"))
	        	  {
	        		  AppNetworkManager.sharedInstance.getFlowPreviousCommentFeeds(this, currentPageId);
	        	  }
	        	  else
	        	  {
	        		  AppNetworkManager.sharedInstance.getFlowPreviousPostFeeds(this, currentPageId);
	        	  }
        	  }
          }

          @Override
          public void onRequestSuccess(Object info, String message) 
          {
        	  // Only an exact ArrayList is taken as a result, because the class is compared
        	  // directly; subclasses and other payloads skip to the UI reset below.
        	  if (info != null && info.getClass() == ArrayList.class)
        	  {
        		  @SuppressWarnings("unchecked")
				ArrayList<Object> items = (ArrayList<Object>) info;
	        	  
	        	  // The first batch builds the adapter, but only while the fragment is attached,
	        	  // because the adapter needs the activity as its context.
	        	  if (feeds == null && adapter == null && listView != null)
	        	  {
	        		  if (this.getActivity() != null)
	        		  {
		        		  feeds = new ArrayList<Object> (items);
		        		  adapter = new FlowAdapter(this.getActivity(), feeds);
		        		  listView.setAdapter(adapter);
	        		  }
	        	  }
	        	  else
	        	  {
	        		  // During a refresh, such as after a label tap, a new list and adapter
	        		  // replace the old ones, so items from the previous stream do not linger.
	        		  if (mPullRefreshListView.isRefreshing() && this.getActivity() != null)
	        		  {
	        			  feeds = new ArrayList<Object> (items);
		        		  adapter = new FlowAdapter(this.getActivity(), feeds);
		        		  listView.setAdapter(adapter);
	        		  }
	        		  else
	        		  {
	        			  // Paging appends in place. For example, 20 loaded items plus 10 older
	        			  // ones give 30 rows, and a single notify updates the view.
	        			  feeds.ensureCapacity(feeds.size() + items.size());
		        		  feeds.addAll(items);
		        		  adapter.notifyDataSetChanged();
	        		  }
	        	  }
	        	  
	        	  if (feeds != null && feeds.size() > 0) 
	        	  {
	        		  // The last item in the list sets the paging cursor. Items that are not
	        		  // exactly Post or Update leave currentPageId at its previous value.
	        		  Object feed = feeds.get(feeds.size() - 1);
	        		  
	        		  if (feed != null)
	        		  {
	        			  if (feed.getClass() == Post.class)
	        			  {
	        				  Post post = (Post) feed;
	        				  currentPageId = post.getPageId();
	        			  }
	        			  else if (feed.getClass() == Update.class)
	        			  {
	        				  Update update = (Update) feed;
	        				  currentPageId = update.getPageId();
	        			  }
	        		  }
	        	  }
	        	  else
	        	  {
	        		  currentPageId = "";
	        	  }
	        	  // Passes true after a list was handled and false when the payload was not a
	        	  // list.
	        	  loadMoreListener.isLoadingMore(true);
        	  }
        	  else
        	  {
        		  loadMoreListener.isLoadingMore(false);
        	  }
        	  
        	  if (progressDialog != null) 
 	          { 
        		  progressDialog.dismiss(); 
	          }
	          
        	  if (footerView != null && footerView.getVisibility() == View.VISIBLE)
        	  {
        		  footerView.setVisibility(View.GONE);
        	  }
        	  
        	  // Loading counts as finished after any success, so later requests no longer show the
        	  // start indicators.
        	  toggleInitialLoadingIndicatorView(View.GONE);
        	  feedsLoadingView.setVisibility(View.GONE);
        	  didFinishInitialLoading = true;
        	  willLoadLatestPostsAndComments = false;
        	  
        	  mPullRefreshListView.onRefreshComplete();
          }

          @Override
          public void onRequestStart(Object info, String message, URLRequest request) 
          {
        	  // Only the first load shows the full-screen and header indicators; refreshes and
        	  // paging rely on the pull-to-refresh view and the footer.
        	  if (didFinishInitialLoading == false)
        	  {
        		  toggleInitialLoadingIndicatorView(View.VISIBLE);
        		  feedsLoadingView.setVisibility(View.VISIBLE);
        	  }
          }

          @Override
          public void onRequestFailure(Object info, String message) 
          { 
        	  // A failure ends loading in the same way as a success, so the next tap on the label
        	  // is accepted again and the pull-to-refresh state is ended.
        	  toggleInitialLoadingIndicatorView(View.GONE);
        	  didFinishInitialLoading = true;
        	  willLoadLatestPostsAndComments = false;
        	  feedsLoadingView.setVisibility(View.GONE);
        	  if (footerView != null && footerView.getVisibility() == View.VISIBLE)
        	  {
        		  footerView.setVisibility(View.GONE);
        	  }
        	  mPullRefreshListView.onRefreshComplete();
          }
          
          /**
           * Changes visibility only when it differs, and does nothing if the indicator was never
           * created.
           */
          private void toggleInitialLoadingIndicatorView(int visibility)
          {
        	  if (initialLoadingIndicatorView != null && initialLoadingIndicatorView.getVisibility() != visibility)
        	  {
        		  initialLoadingIndicatorView.setVisibility(visibility);
        	  }
          }
    }
    
    /**
     * The primary sliding menu. It shows the user's avatar and sends each row to a screen, and
     * logout ends the session.
     */
    public static class FlowMenuFragment extends Fragment 
    {
        public static Fragment newInstance() 
        {
      	  return new FlowMenuFragment();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
      	  View view = inflater.inflate(R.layout.fragment_flow_menu, container, false);
			if (view != null)
			{
				User user = AppNetworkManager.sharedInstance.getUser();
				if (user != null)
				{
					View imageView = view.findViewById(R.id.flowMenuAvatar);
					// The exact-class check means the avatar is loaded only when the view is a
					// plain ImageView, not a subclass.
					if (imageView.getClass() == ImageView.class)
					{
						ImageView avatar = (ImageView) imageView;
						GroupJumpApplication.getImageLoader().displayImage(user.getAvatar(), avatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
					}
				}
				
				View backToFlow = view.findViewById(R.id.flowMenuBackToFlowLayout);
				// The back-to-flow row is wired only while attached to an activity whose direct
				// superclass is BaseSlidingFragmentActivity; it closes the menu to show the feed.
				if (backToFlow != null && this.getActivity() != null && this.getActivity().getClass().getSuperclass() == BaseSlidingFragmentActivity.class)
				{
					backToFlow.setOnClickListener(new View.OnClickListener() 
		        	  {
			        	  @Override
			        	  public void onClick(View v) 
			        	  {
					          BaseSlidingFragmentActivity slidingActivity = (BaseSlidingFragmentActivity) getActivity();
					          slidingActivity.showContent();
							}
		        	  });
				}
				
				View jumpsites = view.findViewById(R.id.flowMenuJumpsitesLayout);
				if (jumpsites != null)
				{
					jumpsites.setOnClickListener(new View.OnClickListener() 
		        	  {
			        	  @Override
			        	  public void onClick(View v) 
			        	  {
							// Navigation is skipped if the fragment has been detached by the time
							// of the click.
							if (getActivity() != null)
							{
								Intent intentForGroups = new Intent(FlowMenuFragment.this.getActivity(), GroupsActivity.class);
							  	startActivity(intentForGroups);
							}
						  }
		        	  });
				}
				
				View updates = view.findViewById(R.id.flowMenuUpdatesLayout);
				if (updates != null)
				{
					updates.setOnClickListener(new View.OnClickListener() 
		        	  {
			        	  @Override
			        	  public void onClick(View v) 
			        	  {
							if (getActivity() != null)
							{
								Intent intentForUpdates = new Intent(FlowMenuFragment.this.getActivity(), UpdatesActivity.class);
							  	startActivity(intentForUpdates);
							}
						}
		        	  });
				}
				
				View messages = view.findViewById(R.id.flowMenuMessagesLayout);
				if (messages != null)
				{
					messages.setOnClickListener(new View.OnClickListener() 
		        	  {
			        	  @Override
			        	  public void onClick(View v) 
			        	  {
							if (getActivity() != null)
							{
								Intent intentForMessages = new Intent(FlowMenuFragment.this.getActivity(), MessagesActivity.class);
							  	startActivity(intentForMessages);
							}
						  }
		        	  });
				}
				
				View notifications = view.findViewById(R.id.flowMenuNotificationsLayout);
				if (notifications != null)
				{
					notifications.setOnClickListener(new View.OnClickListener() 
		        	  {
			        	  @Override
			        	  public void onClick(View v) 
			        	  {
							if (getActivity() != null)
							{
								Intent intentForNotifications = new Intent(FlowMenuFragment.this.getActivity(), NotificationsActivity.class);
							    startActivity(intentForNotifications);
							}
						  }
		        	  });
				}
				
				View requests = view.findViewById(R.id.flowMenuRequestsLayout);
				if (requests != null)
				{
					requests.setOnClickListener(new View.OnClickListener() 
		        	  {
			        	  @Override
			        	  public void onClick(View v) 
			        	  {
			        		  // Unlike the rows above, this handler and the settings handler start
			        		  // their screens without first checking that the fragment is still
			        		  // attached.
			        		  Intent intentForRequests = new Intent(FlowMenuFragment.this.getActivity(), RequestsActivity.class);
						      startActivity(intentForRequests);
						  }
		        	  });
				}
				
				View settings = view.findViewById(R.id.flowMenuSettingsLayout);
				if (settings != null)
				{
					settings.setOnClickListener(new View.OnClickListener() 
		        	  {
			        	  @Override
			        	  public void onClick(View v) 
			        	  {
			        		Intent intentForSettings = new Intent(FlowMenuFragment.this.getActivity(), SettingsActivity.class);
  						  	startActivity(intentForSettings);			        		  
						  }
		        	  });
				}
				
				View logout = view.findViewById(R.id.flowMenuLogoutLayout);
				if (logout != null)
				{
					logout.setOnClickListener(new View.OnClickListener() 
		        	  {
			        	  @Override
			        	  public void onClick(View v) 
			        	  {
			        		  // Logout asks for confirmation first. Cancel only closes the dialog
			        		  // and leaves the session untouched.
			        		  AlertDialog.Builder builder = new AlertDialog.Builder(FlowMenuFragment.this.getActivity());
				        		builder.setMessage("Are you sure you want to log out from GroupJump?")
				        		   .setPositiveButton("Log Out", new DialogInterface.OnClickListener() 
				        		   {
				        			   public void onClick(DialogInterface dialog, int id) 
				        			   {
				        			   		// The logout request is sent first, then local state
				        			   		// is cleared. The handler's start callback empties the
				        			   		// cached responses.
				        			   		LogoutProcess handler = new LogoutProcess();
				        			   		AppNetworkManager.sharedInstance.requestLogout(handler);
				        			   		nullifySession(FlowMenuFragment.this.getActivity());
				        			   		GroupJumpApplication.clearApplicationData();
				        			   		Intent logoutIntent = new Intent(FlowMenuFragment.this.getActivity(), LoginActivity.class);
				        			   		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        			   		// Unregisters from GCM before the login screen starts.
				        			   		// CLEAR_TOP and finish remove this activity from the
				        			   		// back stack.
				        			   		GCMRegistrar.unregister(FlowMenuFragment.this.getActivity().getApplicationContext());
				        			   		startActivity(logoutIntent);
				        			   		FlowMenuFragment.this.getActivity().finish();
				        			   }
				        		   })
				        		   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				        		   {
				        			   public void onClick(DialogInterface dialog, int id) 
				        			   {
				        		           // User cancelled the dialog
				        			   }
				        		   });

				        		AlertDialog dialog = builder.create();
				        		dialog.show();
						  }
		        	  });
				}
			}
      	  return view;
        }
        
        /**
         * Wipes the saved session in preferences and in memory, so the empty-token check in
         * onResume finds nothing to restore.
         */
        final void nullifySession(Context context) 
	  	{
			SharedPreferences preferences = context.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE);
			// Each key is written with its own commit, so each write is saved before the next edit
			// starts.
			preferences.edit().putString("accessToken", "").commit();
			preferences.edit().putString("userInfo", "").commit();
			preferences.edit().putBoolean("notificationEnabled", false).commit();
			// Clearing the manager's user and token makes fragments that are later created see no
			// user.
			AppNetworkManager.sharedInstance.setAccessToken(null);
			AppNetworkManager.sharedInstance.setUser(null);
			AppNetworkManager.sharedInstance.setNotificationEnabled(false);
	  	}	  	
        
        /**
         * Callback for the logout request. Only the start event acts; success and failure are
         * ignored because logout has already gone ahead locally.
         */
        class LogoutProcess implements URLRequestCallback 
        {
	        public void onRequestSuccess(Object info, String message) 
	        { 
	        	
	        }
	        
	      	public void onRequestStart(Object info, String message, URLRequest request) 
	      	{ 
	      		// Drops all cached response strings when the logout request starts, so the next
	      		// user does not see this user's cached data.
	      		GroupJumpApplication.getURLRequestResultsCache().removeAllCachedResponseStrings();
	      	}
	        
	      	public void onRequestFailure(Object info, String message) 
	      	{ 
	      		
	      	}
        }
    }
}
