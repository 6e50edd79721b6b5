/*
 * Shows one group's posts in a pull-to-refresh list with a cover header and a loading footer,
 * taking the group from the NotificationCenter entry "group" that the opening screen registers
 * before starting it. onCreate asks for the latest feeds. onRequestSuccess either builds a fresh
 * adapter (first load or pull refresh) or appends an older page, and records the last post's page
 * id in currentPageId. When the scroll listener calls onLoadMore, that id is sent to fetch the
 * previous page, so paging starts only after a first non-empty page arrives. Success and failure
 * both hide the indicators and end a pull.
 */
package com.meldetor.groupjump.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.OnClickActionBarItemListener;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.GroupFeedsAdapter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GroupFeedsActivity extends FragmentActivity implements URLRequestCallback, LoadMoreListener.LoadMoreCallback, OnClickActionBarItemListener.OnClickActionBarItemCallback {
	private GroupFeedsAdapter adapter;
	private ListView listView;
	/**
	 * Page id of the oldest post loaded so far. It stays null until a non-empty page arrives,
	 * which keeps onLoadMore from sending any request.
	 */
	private String currentPageId;
    private ArrayList<Post> posts;
    /**
     * Set by the first success or failure. After that, onRequestStart no longer shows the
     * full-screen indicator, so refreshes and page loads rely on the pull header and the footer
     * instead.
     */
    private boolean didFinishInitialLoading = false;
    private PullToRefreshListView mPullRefreshListView;

    private View footerView; //footerview that displays the loading indicator to tell user app is loading more data

    private LoadMoreListener loadMoreListener; //listener for loading more data

    private TextView feedsLabel;

    private Group group;

	private View initialLoadingIndicatorView;
	private View headerView;

	/**
	 * True only for the administrator or owner roles. It stays false when the group has no role at
	 * all.
	 */
	private boolean canManageGroup;
	/**
	 * Action codes handed to the action bar helper and matched in onActionBarItemClick.
	 */
	private final int ACTION_CODE_POST = 1;
	private final int ACTION_CODE_MENU = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The entry is removed once a group is read from it. An entry without a group is left in
        // place.
        Notification note = NotificationCenter.INSTANCE.pull("group");
        if(note != null){
        	group = (Group)note.getData("data");
        	if(group != null){//remove from notification set
        		NotificationCenter.INSTANCE.remove("group");
        	}
        }
        
        //if group object is still not present, do not present this activity
        if(group == null){
        	// Without a group none of the setup below can run, so the activity closes and the rest
        	// of onCreate is skipped.
        	finish();
        }else{
            setContentView(R.layout.activity_group_feeds);
            mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.groupFeedsListView);
            loadMoreListener = new LoadMoreListener(this, 0);

            LayoutInflater inflater = getLayoutInflater();

            AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");

            // Today's date, in the default locale's medium date style, is shown in the cover
            // header under the group name.
            String dateText = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());//format date object

            if(group.getRole() != null){
                if(group.getRole().equals(Jumper.JumperRole.administrator) || group.getRole().equals(Jumper.JumperRole.owner))
                    canManageGroup = true;
                else
                    canManageGroup = false;
            }
            
            headerView = AppUtils.sharedInstance.setUpCoverHeaderView(inflater, GroupFeedsActivity.this, 
            														  findViewById(android.R.id.content), 
																	  R.layout.header_view_cover, R.id.cover_header_container_view, R.id.userFullName, R.id.dateDisplay, R.id.coverPhoto, R.id.userAvatar, 
																	  group.getName(), dateText, group.getAvatar(), group.getCover());
			// The latest-feeds label is looked up but kept invisible here.
			if(headerView != null){//add label to indicate start of latest feeds
				feedsLabel = (TextView)headerView.findViewById(R.id.latestFeeds);
				feedsLabel.setVisibility(View.INVISIBLE);
			}
			
			// Puts a single "Menu" item in the custom action bar. Its clicks come back to
			// onActionBarItemClick with ACTION_CODE_MENU.
			AppUtils.sharedInstance.setUpActionBarItem1(GroupFeedsActivity.this, findViewById(android.R.id.content), R.id.groupFeedsActionBar, ACTION_CODE_MENU, "Menu");

            footerView = inflater.inflate(R.layout.footer_view_loading_indicator, null);
            
            // A pull reuses the same latest-feeds request as onCreate. onRequestSuccess tells the
            // two apart by isRefreshing() and replaces the list instead of appending to it.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					AppNetworkManager.sharedInstance.getLatestGroupFeeds(GroupFeedsActivity.this, group.getId());
				}
			});
            listView = mPullRefreshListView.getRefreshableView();
            
            // Header and footer are added here, before setAdapter runs in onRequestSuccess,
            // because older platform versions reject adding them after an adapter is set.
            if(headerView != null){
            	listView.addHeaderView(headerView);
            }
            
            if(footerView != null){
            	listView.addFooterView(footerView);
            }
            
    		listView.setOnScrollListener(loadMoreListener);
    		
    		initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content), R.id.groupFeedsInitialLoadingIndicator, "Loading", group.getName() + " feeds");
    		
    		// First fetch; start, success and failure are reported back through the
    		// URLRequestCallback methods below.
    		AppNetworkManager.sharedInstance.getLatestGroupFeeds(this, group.getId());
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		
		// The menu resource is chosen by role. With no role, or any other role, the menu stays
		// empty but is still shown.
		if(group.getRole() != null){
			if(group.getRole().equals(Jumper.JumperRole.administrator)){
				menuInflater.inflate(R.menu.activity_member_management_admin_menu, menu);
			}else if(group.getRole().equals(Jumper.JumperRole.owner)){
				menuInflater.inflate(R.menu.activity_member_management_owner_menu, menu);
			}else if(group.getRole().equals(Jumper.JumperRole.member)){
				menuInflater.inflate(R.menu.activity_member_management_member_menu, menu);
			}
		}
	    
	    return true;
	}

    /**
     * Every item selection is reported as handled, and nothing else is done with it.
     */
    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	return true;
	}
    
	@Override
	public void onRequestSuccess(Object info, String message) {
		// Only an exact ArrayList counts as a page of posts. Any other result, including null,
		// stops paging in the else branch below.
		if(info != null && info.getClass() == java.util.ArrayList.class){
            @SuppressWarnings("unchecked")
			ArrayList<Post> postsInfo = (ArrayList<Post>)info;
            // First load: both posts and adapter are still null. A null listView would send the
            // result to the append branch instead.
            if(posts == null && adapter == null && listView != null){//first time loading, setup adapter
                posts = new ArrayList<Post>(postsInfo);

                adapter = new GroupFeedsAdapter(this, R.layout.row_group_post, posts);

                listView.setAdapter(adapter);
            }else if(mPullRefreshListView.isRefreshing()){//refreshing so ensure that all posts are up-to-date
            	posts = new ArrayList<Post>(postsInfo);

                adapter = new GroupFeedsAdapter(this, R.layout.row_group_post, posts);
                
                listView.setAdapter(adapter);
            }else{
                // Older page: for example, 20 loaded posts plus 20 new ones become 40 in the same
                // list, and the adapter is told to redraw.
                posts.ensureCapacity(posts.size() + postsInfo.size()); //reserve memory to avoid reallocation of entire array
                posts.addAll(postsInfo); //add extra posts into the existing array
                adapter.notifyDataSetChanged();
            }
            
            // The page id of the last post is the cursor for the next older page; an empty page
            // ends paging by passing false.
            if(postsInfo.size() > 0){
                // After an append, the last element of posts is also the last element of
                // postsInfo, so this is the oldest post fetched so far.
                Post lastPost = posts.get(posts.size()-1); //get last post from list
                currentPageId = lastPost.getPageId(); //get page id for last post
                loadMoreListener.isLoadingMore(true);
            }
            else{
                loadMoreListener.isLoadingMore(false);
            }
        }else{
            // A result that is not a list of posts also stops paging.
            loadMoreListener.isLoadingMore(false);//toggle loading more data
        }

        if(footerView != null && footerView.getVisibility() == View.VISIBLE)
            footerView.setVisibility(View.GONE);

        toggleInitialLoadingIndicatorView(View.GONE);
        
        didFinishInitialLoading = true;
        
        // Called on every success, even when no pull was in progress.
        mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		// Only the first request shows the full-screen indicator.
		if(!didFinishInitialLoading)
			toggleInitialLoadingIndicatorView(View.VISIBLE);
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		// Hides the footer shown by onLoadMore and ends a pull, as a success does.
		if(footerView != null && footerView.getVisibility() == View.VISIBLE)
			footerView.setVisibility(View.GONE);
		toggleInitialLoadingIndicatorView(View.GONE);
		// Marking loading as finished on failure keeps later requests from bringing back the
		// full-screen indicator.
		didFinishInitialLoading = true;
		mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
    public void onLoadMore() {
        // No request is sent until a non-empty page has set currentPageId. The footer is shown
        // only while an older page is being fetched.
        if(currentPageId != null){
            if(footerView != null && footerView.getVisibility() == View.GONE)
                footerView.setVisibility(View.VISIBLE);
            AppNetworkManager.sharedInstance.getPreviousGroupFeeds(this, group.getId(), currentPageId);
        }
    }
	
	private void toggleInitialLoadingIndicatorView(int visibility){
		if(initialLoadingIndicatorView != null){
			// Sets the visibility only when it differs from the current one.
			if(initialLoadingIndicatorView.getVisibility() != visibility){
				initialLoadingIndicatorView.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * Passed by its name string to the member management screen: ALL for managers,
	 * ONLY_JUMPSITE_MEMBERS otherwise.
	 */
	public enum ViewMemberOption {
		ONLY_JUMPSITE_MEMBERS,
		ALL
	}

	@Override
	public void onActionBarItemClick(int actionCode, View view) {
		if(actionCode == ACTION_CODE_POST){
			Intent intent = new Intent(this, PostComposerActivity.class);
			intent.putExtra("recipientId", group.getId());
			intent.putExtra("recipientAvatar", group.getAvatar());
			startActivity(intent);
		}else if(actionCode == ACTION_CODE_MENU){
			AlertDialog.Builder builder = new AlertDialog.Builder(GroupFeedsActivity.this);
			
			String memberManagementText;
			// Declared final so the dialog's anonymous listener can read it.
			final ViewMemberOption viewMembersOption;
			
			if(canManageGroup){
				memberManagementText = "Manage Members"; //change view action to manage members
				viewMembersOption = ViewMemberOption.ALL;
			}else{
				memberManagementText = "View Members";
				viewMembersOption = ViewMemberOption.ONLY_JUMPSITE_MEMBERS;
			}
			
			// The order of these items must match the switch positions 0, 1 and 2 in the listener
			// below.
			String[] items = new String[]{"Post", memberManagementText, "View Details"};
			
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					switch(position){
					case 0:{
						Intent intent = new Intent(GroupFeedsActivity.this, PostComposerActivity.class);
						intent.putExtra("recipientId", group.getId());
						intent.putExtra("recipientAvatar", group.getAvatar());
						
						startActivity(intent);
						break;
					}
						
					case 1:{
						Intent intent = new Intent(GroupFeedsActivity.this, GroupMemberManagementFragmentActivity.class);
						intent.putExtra("groupId", group.getId());
						intent.putExtra("viewMemberOption", viewMembersOption.toString());
						intent.putExtra("canManageGroup", canManageGroup);
						startActivity(intent);
						
						break;
					}
					case 2:{
						// The details screen receives the group through the same "group" hand-off
						// that this activity reads in onCreate.
						Notification note = new Notification();
						note.addData("data", group);
						NotificationCenter.INSTANCE.register("group", note);
						Intent intent = new Intent(GroupFeedsActivity.this, GroupDetailsManagementFragmentActivity.class);
						startActivity(intent);
						break;
					}
					}
				}
			};
			
			builder.setItems(items, listener);

            AlertDialog dialog = builder.create();

			// The no-title feature has to be requested before show().
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}
	}
}
