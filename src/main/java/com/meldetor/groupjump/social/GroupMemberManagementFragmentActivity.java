/*
 * Shows a group's people in swipeable tabs and lets a group manager act on them. onCreate reads
 * the group id, the manage flag and a view option from the intent extras. It builds the tab titles
 * and one list fragment per tab, then wires a tab strip to a ViewPager that pages through those
 * fragments. Each fragment subclass loads its own list through AppNetworkManager in onCreateView
 * and receives the result in the shared URLRequestCallback methods of the base class, which show
 * it sorted A to Z. Tapping a row records its position and opens a popup of actions; confirmed
 * actions call a subclass hook and then drop the row locally.
 */
package com.meldetor.groupjump.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.SwipeyTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.MemberManagementTabsAdapter;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.social.GroupFeedsActivity.ViewMemberOption;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Holds the tab setup state; the init steps in onCreate fill these fields in order, and later
 * steps read what earlier ones set.
 */
public class GroupMemberManagementFragmentActivity extends FragmentActivity {
	
	private String groupId;
	private boolean canManageGroup;
	private SwipeyTabsView swipeyTabs;
	private TabsAdapter swipeyTabsAdapter;
	private ViewPager viewPager;
	private FragmentPagerAdapter viewPagerAdapter;
	/**
	 * One fragment per tab title; stays null when no usable option or group id arrives, and then
	 * no pager adapter is created.
	 */
	private ListFragment[] listFragments;
	/**
	 * Tab titles in the same order as listFragments, so title i names page i.
	 */
	private String[] tabItems;
	/**
	 * Parsed from the viewMemberOption extra; decides whether one tab or five are built.
	 */
	private ViewMemberOption option;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_management);
		// All setup is skipped when the intent carries no extras, leaving only the inflated layout
		// on screen.
		if ( getIntent().getExtras() != null && getIntent().getExtras().size() > 0 ) {	
			// groupId and canManageGroup must be read before initSwipeyTabsAdapter, because the
			// fragments built there copy both values into their arguments.
			groupId = getIntent().getStringExtra("groupId");
			canManageGroup = getIntent().getBooleanExtra("canManageGroup", false);
			// Initialize the Swipey Tab Adapter
			initSwipeyTabsAdapter();
			// Must follow initSwipeyTabsAdapter, since listFragments is only filled while the view
			// option is evaluated there.
			initViewPager();
			
			swipeyTabs = (SwipeyTabsView ) findViewById(R.id.memberManagementSwipeyTab);
			swipeyTabs.setAdapter(swipeyTabsAdapter);
			// Sets the viewPager to swipeyTab
			swipeyTabs.setViewPager(viewPager);
			// Sets the appfonts to headerviewactionbarTitle
			AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");
		}
	}

	/**
	 * Initializes the SwipeyTabsAdapter
	 */
	private void initSwipeyTabsAdapter() {

		// Inits the swipeyTabsAdapter
		String viewMemberOption = getIntent().getStringExtra("viewMemberOption");
		// Without the extra, option, tabItems and listFragments all stay null and the tabs adapter
		// is built with a null title array.
		if (viewMemberOption != null ) {
			// valueOf needs the exact constant name; any other string throws
			// IllegalArgumentException instead of returning null.
			ViewMemberOption rawOption = ViewMemberOption.valueOf(viewMemberOption); 
			if ( rawOption != null && rawOption.getClass() == ViewMemberOption.class ) {
				option = rawOption;
				evaluteViewMemberOption(option);
			}
		}
		
		// Built after the option is evaluated so it receives the final tab titles.
		swipeyTabsAdapter = new MemberManagementTabsAdapter(this, tabItems);
	}
	
	/**
	 * Sets tabItems and listFragments together for a given option; an option other than the two
	 * handled here leaves both untouched. Fragments are only made when groupId is non-empty, but
	 * titles are set either way. Example: ALL with groupId "g1" gives five titles and five
	 * fragments, each holding "g1".
	 */
	private void evaluteViewMemberOption(ViewMemberOption option) {
		
		if ( option.equals(ViewMemberOption.ONLY_JUMPSITE_MEMBERS)){
			tabItems = new String[] { "Jumpsite Members" };
			if ( groupId != null && groupId.length() > 0 ) {
				listFragments = new ListFragment[] {
					GroupMembersListFragment.createInstance(groupId, canManageGroup),
				};
			}
		}
		else if ( option.equals(ViewMemberOption.ALL)) {
			// These titles line up by index with the fragment array below: members, blocked,
			// invitations, referrals, requests.
			tabItems = new String[] { "Jumpsite Members", "Blocked Members", "Pending Invitation", "Pending Referrals", "Pending Requests" };
			if ( groupId != null && groupId.length() > 0 ) {
				// Each createInstance call gives its fragment its own groupId and canManageGroup.
				listFragments = new ListFragment[] {
					GroupMembersListFragment.createInstance(groupId, canManageGroup),
						GroupBlockedMembersListFragment.createInstance(groupId, canManageGroup),
						GroupPendingInvitationsListFragment.createInstance(groupId, canManageGroup),
						GroupPendingReferralsListFragment.createInstance(groupId, canManageGroup),
						GroupPendingMemberRequestsListFragment.createInstance(groupId, canManageGroup) 
				};
			}
		}
	}
	
	/**
	 * Init ViewPager
	 */
	private void initViewPager() {
		// Instantiate the fragment tabs.
		if ( listFragments != null && listFragments.length > 0 ) {
			// Only looked up when there is at least one fragment, so viewPager stays null
			// otherwise.
			viewPager = (ViewPager) findViewById(R.id.memberManagementPager);
			// The support fragment manager owns the pages; FragmentPagerAdapter asks getItem for a
			// page only when it has no fragment for that position yet.
			viewPagerAdapter = new GroupMemberManagementPagerAdapter(getSupportFragmentManager(), listFragments);
			viewPager.setAdapter(viewPagerAdapter);
			// Opens on the first tab, which is the member list in both option cases.
			viewPager.setCurrentItem(0);
		}
	}	
	
	
	/**
	 * Serves the fixed fragment array to the pager by position; it holds the same array reference
	 * the activity built.
	 */
	public static class GroupMemberManagementPagerAdapter extends FragmentPagerAdapter {
		
		private ListFragment[] listFragments;
		
		public GroupMemberManagementPagerAdapter(FragmentManager fm, ListFragment[] listFragments) {
			super(fm);
			this.listFragments = listFragments;
		}
		
		@Override
		public Fragment getItem(int index) {
			// The pager asks only for positions from 0 to getCount() minus one, so the index stays
			// inside the array.
			return listFragments[index];
		}

		@Override
		public int getCount() {
			// A null or empty array reports zero pages, so the pager shows nothing instead of
			// indexing a missing array.
			return (listFragments != null && listFragments.length != 0 ) ? listFragments.length : 0;
		}
	}
	
	/**
	 * Common behaviour of every tab: inflates the list layout, owns the loading indicator and
	 * popup, receives network results as URLRequestCallback and runs the confirmation dialog.
	 * Subclasses start their own load in onCreateView, fill the popup in setUpQuickAction and send
	 * confirmed requests in onDialogPositiveButtonClick.
	 */
	public static class GroupMemberManagementListFragmentBase extends ListFragment implements URLRequestCallback {
		
		/**
		 * Action ids the popup hands back as actionId; the listeners and hooks compare against
		 * them, so each must stay distinct.
		 */
		private static final int ID_ASSIGN_UNASSIGN_AS_ADMIN = 1;
		private static final int ID_BLOCK = 2;
		private static final int ID_UNBLOCK = 3;
		private static final int ID_REMOVE = 4;
		private static final int ID_ACCEPT = 5;
		private static final int ID_REJECT = 7;
		private static final int ID_IGNORE = 6;
		private static final int ID_INVITE = 8;
		private static final int ID_REINVITE = 9;
		
		/**
		 * Null until setUpQuickAction runs; the subclasses only create it when the user can manage
		 * the group.
		 */
		protected QuickAction quickAction;
		/**
		 * Position of the last tapped row, read later by the popup listener to find the jumper to
		 * act on.
		 */
		protected int selectedRow = 0;
		/**
		 * Replaced each time a non-empty member list arrives; null until then.
		 */
		protected GroupMemberManagementListAdapterBase adapter;
		
		private View initialLoadingIndicator;

		/**
		 * The group id and canManageGroup live in the fragment's own arguments, which the fragment
		 * manager keeps with it when it recreates the fragment.
		 */
		public GroupMemberManagementListFragmentBase() {
			// Every instance starts with an empty arguments bundle, so setGroupId and
			// canManageGroup can write into getArguments without a null check.
			setArguments(new Bundle());
		}
		
		/**
		 * The arguments go into this fragment's own arguments, so each fragment keeps the group it
		 * was made for.
		 */
		public static ListFragment createInstance(String groupId, boolean canManageGroup) {
			// Builds a plain base fragment, which starts no load of its own; each subclass
			// declares its own createInstance that builds its own type.
			GroupMemberManagementListFragmentBase listFragment = new GroupMemberManagementListFragmentBase();
			listFragment.setGroupId(groupId);
			listFragment.canManageGroup(canManageGroup);
			return listFragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_jumper_list, container, false);
			// Initial Loading Indicator
			if (view != null) {
				// Kept in a field so the request callbacks can show and hide it.
				initialLoadingIndicator = AppUtils.sharedInstance.setUpInitialLoadingIndicator(view, R.id.fragmentJumperListInitialLoadingIndicator, "Loading", "");
			}
			
			// Called after inflation because subclasses read getResources and canManageGroup while
			// building the popup; it runs on every view creation and replaces any earlier popup.
			setUpQuickAction();
			return view;
		}
		
		protected void setUpQuickAction() {
			// The base version always creates an empty popup; subclass overrides call this only
			// when canManageGroup is true.
			this.quickAction = new QuickAction(getActivity());
		}

		protected String getGroupId() {
			// Read from the arguments on each call, so the value survives recreation of the
			// fragment; null if it was never set.
			return getArguments().getString("groupId");
		}

		protected void setGroupId(String _groupId) {
			getArguments().putString("groupId", _groupId);
		}

		protected boolean canManageGroup() {
			// Defaults to false when the key is missing.
			return getArguments().getBoolean("canManageGroup");
		}

		/**
		 * Shares its name with the getter and is told apart only by the boolean parameter.
		 */
		protected void canManageGroup(boolean _canManageGroup) {
			getArguments().putBoolean("canManageGroup", _canManageGroup);
		}
		
		@Override
		public void onRequestSuccess(Object info, String message) {
			
			// Only an ArrayList result is treated as a member list; other result types just hide
			// the indicator. Action calls that pass this fragment as their callback also arrive
			// here.
			if ( info != null && info.getClass() == ArrayList.class ) {
				ArrayList<Jumper> members = (ArrayList<Jumper>) info;
				// An empty list leaves the current adapter and rows in place.
				if ( members.size() > 0 ) {
					// getActivity is null once the fragment is detached, so late responses are
					// dropped instead of building an adapter without a context.
					Context context = getActivity();
					if (context != null ) {
						// Sorts in place before the adapter wraps the same list, so rows appear in
						// that order.
						AppUtils.sharedInstance.sortJumperFromAtoZ(members);
						adapter = new GroupMemberManagementListAdapterBase(context, R.layout.row_text_with_image, members);
						setListAdapter(adapter);
					}
				}
			}
			
			// Runs for every success, including an empty or non-list result.
			if (initialLoadingIndicator != null ) {
				initialLoadingIndicator.setVisibility(View.GONE);
			}
		}

		@Override
		public void onRequestStart(Object info, String message, URLRequest request) {
			// Show the Initial Loading indicator.
			if ( initialLoadingIndicator != null && (adapter == null || adapter.getCount() == 0) ) {
				// Only shown while the list is empty, so a request started after rows are loaded
				// does not cover them.
				initialLoadingIndicator.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onRequestFailure(Object info, String message) {
			// Hide the Initial Loading Indicator.
			if (initialLoadingIndicator != null ) {
				initialLoadingIndicator.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			
			// A row tap only records the row and opens the popup; the actions themselves run in
			// the popup listener.
			if (adapter != null && adapter.getCount() > 0 ) {
				// getItem returns null for a position outside the list, which the class check
				// below then skips.
				Object obj = adapter.getItem(position);
				if (obj != null && obj.getClass() == Jumper.class ) {
					// Stored before the popup shows so its listener acts on this row.
					selectedRow = position;
					Jumper jumper = (Jumper)obj;
					User user = AppNetworkManager.sharedInstance.getUser();
					// The quick action is not shown on the current user's own row.
					if ( jumper != null && user != null && jumper.getId() != null && jumper.getId().length() > 0 && user.getId() != null && user.getId().length() > 0 && 
							!jumper.getId().equals(user.getId()) &&
							quickAction != null && v != null) {
						// quickAction is null for users who cannot manage the group, so they get
						// no popup.
						quickAction.show(v);
					}
				}
			}
		}
		
		/**
		 * Unlike onListItemClick, this refreshes the popup titles for the jumper before showing
		 * it; jumper and its id must be non-null, as getId().equals is called directly.
		 */
		protected void onJumperItemClick(final Jumper jumper, View view, int position) {
			User user = AppNetworkManager.sharedInstance.getUser();
			if (user != null && quickAction != null && !jumper.getId().equals(user.getId())) {
				toggleQuickActionItemsWithJumper(jumper);
				quickAction.show(view);
			}
		}
		
		/**
		 * Hook for subclasses to retitle popup items for the tapped jumper; the base does nothing.
		 */
		protected void toggleQuickActionItemsWithJumper(Jumper jumper) {
			
		}
		
		/**
		 * Builds a Yes/No dialog; actionId is passed through to the hooks so one dialog serves
		 * every confirmed action. Nothing shows if the fragment is detached.
		 */
		protected void showAlertDialog(final Jumper jumper, String title, String message, final int actionId) {
			
			Context context = getActivity();
			if (context != null ) {
			
			    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    builder.setTitle(title);
			    // setCancelable(false) keeps the back key from closing it, so one of the two
			    // buttons decides.
			    builder.setMessage(message)
			           .setCancelable(false)
			           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
		               		  if (jumper != null ) { 
		               			  // Its methods have empty bodies, so the result of the confirmed
		               			  // request is not acted on.
		               			  URLRequestCallback removeCallback = new URLRequestCallback() {
									
									@Override
									public void onRequestSuccess(Object info, String message) {
										
									}
									
									@Override
									public void onRequestStart(Object info, String message, URLRequest request) {
										
									}
									
									@Override
									public void onRequestFailure(Object info, String message) {
										
									}
								};
								// Run the confirmed action
								onDialogPositiveButtonClick(dialog, jumper, removeCallback, actionId);
								// Runs after the hook has sent its request; the list changes
								// locally without waiting for the server's answer.
								adapter.remove(jumper); 
								adapter.notifyDataSetChanged();
		               		  }
			               }
			           })
			           .setNegativeButton("No", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   // The negative hook runs before the dialog is cancelled.
			            	   onDialogNegativeButtonClick(dialog, jumper, actionId);
			                    dialog.cancel();
			               }
			           });
			    AlertDialog confirmationDialog = builder.create();
			    confirmationDialog.show();
			}
		}
		
		/**
		 * Subclasses send the request for actionId here; the base does nothing.
		 */
		protected void onDialogPositiveButtonClick(DialogInterface dialog, final Jumper jumper, URLRequestCallback callback, int actionId ) {
			
		}
		
		protected void onDialogNegativeButtonClick(DialogInterface dialog, final Jumper jumper, int actoinId) {
			
		}
	}
	
	/**
	 * Lists jumpers as image and name rows, keeping its own reference to the list passed in so
	 * getView, getItem and getCount read the same list that remove edits.
	 */
	public static class GroupMemberManagementListAdapterBase extends ArrayAdapter<Jumper> {
		
		private ArrayList<Jumper> items;
		private int rowResourceId;
		
		public GroupMemberManagementListAdapterBase(Context context, int textViewResourceId,
				ArrayList<Jumper> items) {
			super(context, textViewResourceId, items);
			this.rowResourceId = textViewResourceId;
			this.items = items;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = view;
			// Inflates a row only when no recycled view is passed in; recycled rows are rebound
			// below.
			if (v == null) {
			    LayoutInflater vi = (LayoutInflater)getContext().getSystemService
										      (Context.LAYOUT_INFLATER_SERVICE);
			    v = vi.inflate(rowResourceId, null);
			}
			
			if ( items != null && items.size() > 0 ) {
				Jumper jumper = items.get(position);
				if (jumper != null ) {
					ImageView imageView = (ImageView) v.findViewById(R.id.rowTextWithImageImageView);
					TextView textView = (TextView) v.findViewById(R.id.rowTextWithImageTextView);
					if (imageView != null ) {
						// The shared image loader puts the avatar from jumper.getAvatar() into the
						// row's image view.
						GroupJumpApplication.getImageLoader().displayImage(jumper.getAvatar(), imageView);
					}
					if (textView != null ) {
						textView.setText(jumper.getFullName());
					}
					
					// A tap on the avatar only prints a line to standard output.
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							System.out.println("ImageView clicked. ");
						}
					});
				}
			}
			
			return v;
		}
		
		@Override
		public Jumper getItem(int position) {
			Jumper jumper = null;
			// Negative or out-of-range positions give null instead of throwing, which callers
			// check for.
			if ( items != null && items.size() > 0  && (position >= 0 && position < items.size()) ) {
				jumper = items.get(position);
			}
			return jumper;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (items == null || items.size() == 0) ? 0 : items.size();
		}
	}
	
	/**
	 * Tab of pending invitations: loads them on view creation and, for managers, offers reinvite
	 * at once and remove after confirmation.
	 */
	public static class GroupPendingInvitationsListFragment extends GroupMemberManagementListFragmentBase {
		
		ActionItem reinviteItem;
		ActionItem removeItem;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			// Starts the load each time the view is created, with this fragment as callback, so
			// the results land in the base class's onRequestSuccess.
			AppNetworkManager.sharedInstance.getPendingInvitations(this, getGroupId());
			return view;
		}

		public static ListFragment createInstance(String groupId, boolean canManageGroup) {
			GroupMemberManagementListFragmentBase listFragment = new GroupPendingInvitationsListFragment();
			listFragment.setGroupId(groupId);
			listFragment.canManageGroup(canManageGroup);
			return listFragment;
		}
	
		@Override
		protected void setUpQuickAction() {
			// Without manage rights super is not called, quickAction stays null and rows open no
			// popup.
			if ( canManageGroup() ) {
				super.setUpQuickAction();
				
				// Setup the Quick Action here for this Fragment...
				reinviteItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_REINVITE, "Reinvite", getResources().getDrawable(android.R.drawable.ic_input_add));
				removeItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_REMOVE, "Remove", getResources().getDrawable(android.R.drawable.ic_delete));
				
				quickAction.addActionItem(reinviteItem);
				quickAction.addActionItem(removeItem);
				
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						// selectedRow is checked against the current count because rows may have
						// been removed since the tap.
						if ( adapter != null && selectedRow >= 0 && selectedRow < adapter.getCount() ) {
							
							final Jumper jumper = adapter.getItem(selectedRow);
							
							if ( actionId == GroupMemberManagementListFragmentBase.ID_REINVITE ) {
								// Reinvite keeps the row; its result also arrives in this
								// fragment's callback methods.
								AppNetworkManager.sharedInstance.reinviteInvitedUser(GroupPendingInvitationsListFragment.this, getGroupId(), jumper.getId());
							} 
							else if (  actionId == GroupMemberManagementListFragmentBase.ID_REMOVE ) {
								// Remove goes through the dialog; the request is sent from
								// onDialogPositiveButtonClick once Yes is pressed.
								showAlertDialog(jumper, "Remove Invitation", "Do you want to remove this invitation?", actionId);
							}
						}
					}
				});
			}
		}
		
		@Override
		protected void onJumperItemClick(Jumper jumper, View view, int position) {
			super.onJumperItemClick(jumper, view, position);
		}
		
		@Override
		protected void onDialogPositiveButtonClick(DialogInterface dialog, final Jumper jumper, URLRequestCallback callback, int actionId) {
			// Only remove is confirmed in this tab, so other ids are ignored.
			if (actionId == GroupMemberManagementListFragmentBase.ID_REMOVE ) {
				AppNetworkManager.sharedInstance.removeInvitedUser(callback, getGroupId(), jumper.getId());
				adapter.remove(jumper);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Tab of referred users: invite sends an invitation by email at once, ignore asks first.
	 */
	public static class GroupPendingReferralsListFragment extends GroupMemberManagementListFragmentBase {
		
		ActionItem inviteItem;
		ActionItem ignoreItem;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			AppNetworkManager.sharedInstance.getPendingReferrals(this, getGroupId());
			return view;
		}

		public static ListFragment createInstance(String groupId, boolean canManageGroup) {
			GroupMemberManagementListFragmentBase listFragment = new GroupPendingReferralsListFragment();
			listFragment.setGroupId(groupId);
			listFragment.canManageGroup(canManageGroup);
			return listFragment;
		}
		
		@Override
		protected void setUpQuickAction() {
			if ( canManageGroup() ) {
				super.setUpQuickAction();
				
				// Setup the Quick Action here for this Fragment...
				inviteItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_INVITE, "Invite", getResources().getDrawable(android.R.drawable.ic_input_add));
				ignoreItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_IGNORE, "Ignore", getResources().getDrawable(android.R.drawable.ic_delete));
				
				quickAction.addActionItem(inviteItem);
				quickAction.addActionItem(ignoreItem);
				
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						if ( adapter != null && selectedRow >= 0 && selectedRow < adapter.getCount() ) {
							
							final Jumper jumper = adapter.getItem(selectedRow);
							
							if ( actionId == GroupMemberManagementListFragmentBase.ID_INVITE ) {
								// The invite call takes a list of addresses, so the single email
								// is wrapped in a one-element list.
								ArrayList<String> emails = new ArrayList<String>(1);
								emails.add(jumper.getEmail());
								AppNetworkManager.sharedInstance.inviteUsers(GroupPendingReferralsListFragment.this, getGroupId(), emails);
								// The row is dropped right after the request is sent, without
								// waiting for its result.
								adapter.remove(jumper); 
								adapter.notifyDataSetChanged();
							} 
							else if (  actionId == GroupMemberManagementListFragmentBase.ID_IGNORE ) {
								showAlertDialog(jumper, "Ignore Referral", "Do you want to ignore this referred user?", actionId);
							}
						}
					}
				});
			}
		}
		
		@Override
		protected void onJumperItemClick(Jumper jumper, View view, int position) {
			super.onJumperItemClick(jumper, view, position);
		}
		
		@Override
		protected void onDialogPositiveButtonClick(DialogInterface dialog, final Jumper jumper, URLRequestCallback callback, int actionId) {
			if (actionId == GroupMemberManagementListFragmentBase.ID_IGNORE ) {
				AppNetworkManager.sharedInstance.ignoreReferredUser(callback, getGroupId(), jumper.getId());
				adapter.remove(jumper);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Tab of join requests: accept acts at once and drops the row, reject asks first.
	 */
	public static class GroupPendingMemberRequestsListFragment extends GroupMemberManagementListFragmentBase {
		
		ActionItem acceptItem;
		ActionItem rejectItem;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			AppNetworkManager.sharedInstance.getPendingMemberRequests(this, getGroupId());
			return view;
		}

		public static ListFragment createInstance(String groupId, boolean canManageGroup) {
			GroupMemberManagementListFragmentBase listFragment = new GroupPendingMemberRequestsListFragment();
			listFragment.setGroupId(groupId);
			listFragment.canManageGroup(canManageGroup);
			return listFragment;
		}
		
		@Override
		protected void setUpQuickAction() {
			if ( canManageGroup() ) {
				super.setUpQuickAction();
				
				// Setup the Quick Action here for this Fragment...
				acceptItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_ACCEPT, "Accept", getResources().getDrawable(android.R.drawable.ic_input_add));
				rejectItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_REJECT, "Reject", getResources().getDrawable(android.R.drawable.ic_delete));
				
				quickAction.addActionItem(acceptItem);
				quickAction.addActionItem(rejectItem);
				
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						if ( adapter != null && selectedRow >= 0 && selectedRow < adapter.getCount() ) {
							
							final Jumper jumper = adapter.getItem(selectedRow);
							
							if ( actionId == GroupMemberManagementListFragmentBase.ID_ACCEPT ) {
								// Accept is sent with this fragment as callback, so its result
								// goes through onRequestSuccess.
								AppNetworkManager.sharedInstance.acceptMemberRequest(GroupPendingMemberRequestsListFragment.this, getGroupId(), jumper.getId());
								adapter.remove(jumper); 
								adapter.notifyDataSetChanged();
							} 
							else if (  actionId == GroupMemberManagementListFragmentBase.ID_REJECT ) {
								showAlertDialog(jumper, "Reject Member Request", "Do you want to reject this member request?", actionId);
							}
						}
					}
				});
			}
		}
		
		@Override
		protected void onJumperItemClick(Jumper jumper, View view, int position) {
			super.onJumperItemClick(jumper, view, position);
		}
		
		@Override
		protected void onDialogPositiveButtonClick(DialogInterface dialog, final Jumper jumper, URLRequestCallback callback, int actionId) {
			// Only reject is confirmed in this tab; accept never reaches the dialog.
			if (actionId == GroupMemberManagementListFragmentBase.ID_REJECT ) {
				AppNetworkManager.sharedInstance.rejectMemberRequest(callback, getGroupId(), jumper.getId());
				adapter.remove(jumper);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Tab of current members: block acts at once, remove asks first, and the admin item's title
	 * follows the tapped member's role.
	 */
	public static class GroupMembersListFragment extends GroupMemberManagementListFragmentBase {
		
		ActionItem assignUnassignAsAdminItem;
		ActionItem blockItem;
		ActionItem removeItem;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			// Loads the member list with this fragment as callback; the same list is the first tab
			// in both option cases.
			AppNetworkManager.sharedInstance.getGroupMembers(this, getGroupId());
			return view;
		}
		
		public static ListFragment createInstance(String groupId, boolean canManageGroup) {
			GroupMemberManagementListFragmentBase listFragment = new GroupMembersListFragment();
			listFragment.setGroupId(groupId);
			listFragment.canManageGroup(canManageGroup);
			return listFragment;
		}
	
		@Override
		protected void onJumperItemClick(Jumper jumper, View view, int position) {
			super.onJumperItemClick(jumper, view, position);
		}
		
		@Override
		protected void setUpQuickAction() {
			if ( canManageGroup() ) {
				super.setUpQuickAction();
				
				// Setup the Quick Action here for this Fragment...
				assignUnassignAsAdminItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_ASSIGN_UNASSIGN_AS_ADMIN, "Assign", getResources().getDrawable(android.R.drawable.presence_online));
				blockItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_BLOCK, "Block", getResources().getDrawable(android.R.drawable.presence_busy));
				removeItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_REMOVE, "Remove", getResources().getDrawable(android.R.drawable.presence_offline));
				
				assignUnassignAsAdminItem.setSticky(true);
				
				quickAction.addActionItem(blockItem);
				quickAction.addActionItem(removeItem);
				
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						if ( adapter != null && selectedRow >= 0 && selectedRow < adapter.getCount() ) {
							
							final Jumper jumper = adapter.getItem(selectedRow);
							// A null jumper from getItem skips every action.
							if (jumper != null ) {
								if ( actionId == GroupMemberManagementListFragmentBase.ID_ASSIGN_UNASSIGN_AS_ADMIN ) {
									// Assigning or unassigning an admin does nothing here.
								} 
								else if (  actionId == GroupMemberManagementListFragmentBase.ID_BLOCK ) {
									// Block drops the row here at once; the blocked list is loaded
									// separately by GroupBlockedMembersListFragment's own request.
									AppNetworkManager.sharedInstance.blockMember(GroupMembersListFragment.this, getGroupId(), jumper.getId());
									adapter.remove(jumper); 
									adapter.notifyDataSetChanged();
								}
								else if (  actionId == GroupMemberManagementListFragmentBase.ID_REMOVE ) {
									showAlertDialog(jumper, "Remove Member", "Do you want to remove this member?", actionId);
								}
							}
						}
					}
				});
			}
		}
		
		@Override
		protected void onDialogPositiveButtonClick(DialogInterface dialog, final Jumper jumper, URLRequestCallback callback, int actionId) {
			// Only remove is confirmed in this tab; block is sent directly from the popup
			// listener.
			if (actionId == GroupMemberManagementListFragmentBase.ID_REMOVE ) {
				AppNetworkManager.sharedInstance.removeMember(callback, getGroupId(), jumper.getId());
				adapter.remove(jumper);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void toggleQuickActionItemsWithJumper(Jumper jumper) {
			// A null role leaves the title as it was. Example: role administrator gives "Unassign
			// as Admin", any other role gives "Assign as Admin". Reached only through
			// onJumperItemClick.
			if ( jumper.getRole() != null ) {
				if ( jumper.getRole() == Jumper.JumperRole.administrator ) {
					assignUnassignAsAdminItem.setTitle("Unassign as Admin");
				} else {
					assignUnassignAsAdminItem.setTitle("Assign as Admin");
				}
			}
		}
		
	}
	
	/**
	 * Tab of blocked members: unblock acts at once and drops the row, remove asks first.
	 */
	public static class GroupBlockedMembersListFragment extends GroupMemberManagementListFragmentBase {
		
		ActionItem unblockItem;
		ActionItem removeItem;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			AppNetworkManager.sharedInstance.getBlockedMembers(this, getGroupId());
			return view;
		}

		public static ListFragment createInstance(String groupId, boolean canManageGroup) {
			GroupMemberManagementListFragmentBase listFragment = new GroupBlockedMembersListFragment();
			listFragment.setGroupId(groupId);
			listFragment.canManageGroup(canManageGroup);
			return listFragment;
		}
		
		@Override
		protected void setUpQuickAction() {
			
			if ( canManageGroup() ) {
				super.setUpQuickAction();
				
				// Setup the Quick Action here for this Fragment...
				unblockItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_UNBLOCK, "Unblock", getResources().getDrawable(android.R.drawable.presence_online));
				removeItem = new ActionItem(GroupMemberManagementListFragmentBase.ID_REMOVE, "Remove", getResources().getDrawable(android.R.drawable.presence_offline));
				
				quickAction.addActionItem(unblockItem);
				quickAction.addActionItem(removeItem);
				
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						
						if ( adapter != null && selectedRow >= 0 && selectedRow < adapter.getCount() ) {
							
							final Jumper jumper = adapter.getItem(selectedRow);
							if ( actionId == GroupMemberManagementListFragmentBase.ID_UNBLOCK ) {
								// Unblock is sent with this fragment as callback and the row is
								// dropped at once.
								AppNetworkManager.sharedInstance.unblockMember(GroupBlockedMembersListFragment.this, getGroupId(), jumper.getId());
								adapter.remove(jumper); 
								adapter.notifyDataSetChanged();
							} 
							else if (  actionId == GroupMemberManagementListFragmentBase.ID_REMOVE ) {
								showAlertDialog(jumper, "Remove Member", "Do you want to remove this member?", actionId);
							}
						}
					}
				});
			}
		}
		
		@Override
		protected void onDialogPositiveButtonClick(DialogInterface dialog, final Jumper jumper, URLRequestCallback callback, int actionId) {
			if (actionId == GroupMemberManagementListFragmentBase.ID_REMOVE ) {
				// Sends the same removeMember request that the member tab uses.
				AppNetworkManager.sharedInstance.removeMember(callback, getGroupId(), jumper.getId());
				adapter.remove(jumper);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onJumperItemClick(Jumper jumper, View view, int position) {
			super.onJumperItemClick(jumper, view, position);
		}
	}
}
