/*
 * Hosts a tabbed card browser in a slideout. onCreate activates a SlideoutHelper, adds a
 * CardListTabFragment only on a fresh start, then opens the slideout. That fragment creates three
 * list fragments: accepted contacts, favourites and membership cards. It serves them in that order
 * through a FragmentPagerAdapter on its child manager and keeps a TabHost and ViewPager on the
 * same index. Each list fragment starts its own request. Their shared base shows and hides a
 * loading indicator, builds the adapter from the result, and can fall back to a list holding only
 * the user's card. Row 0 opens the user's card; other rows open a details screen chosen by card
 * class.
 */
package com.meldetor.groupjump.cards;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.externals.SlideoutHelper;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.adapters.CardListAdapter;
import com.meldetor.groupjump.models.cards.Card;
import com.meldetor.groupjump.models.cards.ContactCard;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class CardListContainerActivity extends FragmentActivity {

	private SlideoutHelper mSlideoutHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper is activated before the tab fragment is added, and openRight runs on both
		// fresh and restored starts.
		mSlideoutHelper = new SlideoutHelper(this);
		mSlideoutHelper.activate();

		// A recreated activity gets its saved tab fragment back.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The same support manager is handed to the new fragment and used for this
			// transaction.
			CardListTabFragment slideoutFragment = (CardListTabFragment) CardListTabFragment
					.newInstance(getSupportFragmentManager());
			ft.add(R.id.slideout_placeholder, slideoutFragment, "menu");

			ft.commit();
		}

		mSlideoutHelper.openRight();

	}

	/**
	 * Shared base for the three tab lists. cards holds the rows in display order and is replaced
	 * whenever a load returns an ArrayList. loadingIndicator stays null when the layout lacks
	 * cardListRootLayout, and then every show or hide below is skipped.
	 */
	public static abstract class CardListFragment extends ListFragment implements
			URLRequestCallback {

		protected CardListAdapter adapter;
		protected ArrayList<Card> cards;
		protected View loadingIndicator;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// cache background
			getListView().setCacheColorHint(Color.TRANSPARENT);
			getListView().setBackgroundColor(
					getResources().getColor(R.color.black3));
			// The indicator is only created when the inflated fragment_card_list contains this
			// root layout id.
			View rootLayout = getView().findViewById(R.id.cardListRootLayout);
			if (rootLayout != null)
				loadingIndicator = AppUtils.sharedInstance
						.setUpInitialLoadingIndicator(rootLayout,
								R.id.cardListLoadingIndicator, "Loading", "");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (container == null) {
				// We have different layouts, and in one of them this
				// fragment's containing frame doesn't exist. The fragment
				// may still be created from its saved state, but there is
				// no reason to try to create its view hierarchy because it
				// won't be displayed. Note this is not needed -- we could
				// just run the code below, where we would create and return
				// the view hierarchy; it would just never be used.
				return null;
			}

			return inflater.inflate(
					R.layout.fragment_card_list, container, false);

		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);

			// Clicks past the end of the loaded list are ignored. Position 0 always opens
			// MyCardDetailsActivity with no extras, because addMyCardOnTop puts the user's card
			// there.
			if (cards.size() > position) {
				Intent intent = null;
				if (position == 0) {
					intent = new Intent(this.getActivity(),
							MyCardDetailsActivity.class);
				} else {
					Card card = cards.get(position);
					// The exact class is compared, so only a card whose runtime class is
					// MembershipCard takes this branch; any other class, subclasses included,
					// opens the contact details screen.
					if (card.getClass() == MembershipCard.class) {
						intent = new Intent(this.getActivity(),
								MembershipCardDetailsActivity.class);
						MembershipCard membershipCard = (MembershipCard) card;
						intent.putExtra("companyName", membershipCard
								.getCompany().getName());
						intent.putExtra("description", membershipCard
								.getCompany().getDescription());
						intent.putExtra("cardId", membershipCard.getId());
					} else {
						intent = new Intent(this.getActivity(),
								ContactCardDetailsActivity.class);
						intent.putExtra("jumperId", card.getJumper().getId());
						intent.putExtra("fullName", card.getJumper()
								.getFullName());
						intent.putExtra("email", card.getJumper().getEmail());
						intent.putExtra("avatar", card.getJumper().getAvatar());
						// Status is added only for ContactCard instances, sent as its toString
						// text; other cards go without it.
						if (card instanceof ContactCard)
							intent.putExtra("status",
									((ContactCard) card).getStatus().toString());
					}
				}
				
				if (intent != null)
					startActivity(intent);
			}
		}

		@Override
		public void onRequestStart(Object sender, String messageID,
				URLRequest request) {
			// Shown at each request start, and hidden again on success, on failure, or on resume
			// once rows exist.
			if (loadingIndicator != null)
				loadingIndicator.setVisibility(View.VISIBLE);

		}

		@Override
		public void onRequestSuccess(Object result, String messageID) {
			if (loadingIndicator != null)
				loadingIndicator.setVisibility(View.GONE);
			// Only a result whose class is exactly ArrayList replaces cards; null or another type
			// keeps the previous list. The adapter is skipped when getActivity() is null, as it is
			// after detach.
			if (result != null
					&& result.getClass() == ArrayList.class) {
				cards = (ArrayList<Card>) result;

				if (getActivity() != null) {
					adapter = new CardListAdapter(getActivity(),
							R.layout.row_text_with_image, cards);
					setListAdapter(adapter);
				}
			}

		}

		@Override
		public void onRequestFailure(Object result, String messageID) {
			if (loadingIndicator != null)
				loadingIndicator.setVisibility(View.GONE);
			// On failure an empty or missing list is replaced by one holding only the user's own
			// card; a list that has already loaded is kept. As on success, the adapter is skipped
			// once the fragment is detached.
			if (cards == null || cards.size() == 0) {
				cards = new ArrayList<Card>(1);
				addMyCardOnTop();
				if (getActivity() != null) {
					adapter = new CardListAdapter(getActivity(),
							R.layout.row_text_with_image, cards);
					setListAdapter(adapter);
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			// Hides an indicator left visible when the fragment comes back after its rows have
			// already loaded.
			if (loadingIndicator != null && cards != null && cards.size() > 0)
				loadingIndicator.setVisibility(View.GONE);
		}

		/**
		 * Inserts a card for the signed-in user at index 0, shifting the rest down. With no user,
		 * nothing is added. Only the name and avatar are copied, and cards must already be
		 * non-null.
		 */
		protected void addMyCardOnTop() {
			User user = AppNetworkManager.sharedInstance.getUser();
			if (user != null) {
				Card card = new Card();
				Jumper jumper = new Jumper();
				jumper.setFullName(user.getFullName());
				jumper.setAvatar(user.getAvatar());

				card.setJumper(jumper);

				cards.add(0, card);
			}
		}

	}

	/**
	 * Loads contact cards with accepted status.
	 */
	public static class AllCardListFragment extends CardListFragment implements
			URLRequestCallback {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			AppNetworkManager.sharedInstance.getContactCards(this,
					ContactCard.ContactStatus.accepted);

		}

		@Override
		public void onRequestSuccess(Object result, String messageID) {
			// super runs first, so cards already holds the result and an adapter has been built on
			// that same list object; the sort and insert below change that object. Sorting comes
			// before the insert so the user's card stays first. Example: three accepted cards
			// arrive, are sorted A to Z, then the user's card is put in front, giving four rows
			// with row 0 opening MyCardDetailsActivity.
			super.onRequestSuccess(result, messageID);
			if (cards != null && cards.size() > 0) {
				if (cards.size() > 1)
					// sort list
					AppUtils.sharedInstance.sortAllContactCardsFromAtoZ(cards);

				addMyCardOnTop();

			} else {
				// An empty or still-null list is replaced by a new one-entry list, which needs its
				// own adapter because the list object changed.
				cards = new ArrayList<Card>(1);
				addMyCardOnTop();
				if (getActivity() != null) {
					adapter = new CardListAdapter(getActivity(),
							R.layout.row_text_with_image, cards);
					setListAdapter(adapter);
				}
			}

		}

	}

	/**
	 * Same flow as AllCardListFragment, but requests contact cards with favorite status.
	 */
	public static class FavoriteCardListFragment extends CardListFragment
			implements URLRequestCallback {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			AppNetworkManager.sharedInstance.getContactCards(this,
					ContactCard.ContactStatus.favorite);

		}

		@Override
		public void onRequestSuccess(Object result, String messageID) {
			super.onRequestSuccess(result, messageID);
			if (cards != null && cards.size() > 0) {
				if (cards.size() > 1)
					// sort list
					AppUtils.sharedInstance.sortAllContactCardsFromAtoZ(cards);

				addMyCardOnTop();

			} else {
				cards = new ArrayList<Card>(1);
				addMyCardOnTop();
				if (getActivity() != null) {
					adapter = new CardListAdapter(getActivity(),
							R.layout.row_text_with_image, cards);
					setListAdapter(adapter);
				}
			}
		}

	}

	/**
	 * Same flow, but loads the user's membership cards and sorts them with the membership
	 * comparator.
	 */
	public static class PremiumCardListFragment extends CardListFragment
			implements URLRequestCallback {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			AppNetworkManager.sharedInstance.getMyMembershipCards(this);

		}

		@Override
		public void onRequestSuccess(Object result, String messageID) {
			super.onRequestSuccess(result, messageID);
			if (cards != null && cards.size() > 0) {
				if (cards.size() > 1)
					// sort list
					AppUtils.sharedInstance.sortMembershipCardsFromAtoZ(cards);

				addMyCardOnTop();

			} else {
				cards = new ArrayList<Card>(1);
				addMyCardOnTop();
				if (getActivity() != null) {
					adapter = new CardListAdapter(getActivity(),
							R.layout.row_text_with_image, cards);
					setListAdapter(adapter);
				}
			}
		}

	}

	/**
	 * Serves pages straight from the given list, so page index equals list index. getCount is 0
	 * for a null list, and getItem returns null for a position past the end.
	 */
	public static class PagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);

			setFragments(fragments);
		}

		public List<Fragment> getFragments() {
			return fragments;
		}

		public void setFragments(List<Fragment> fragments) {
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (fragments != null)
				count = fragments.size();
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment item = null;

			if (fragments != null && position < fragments.size())
				item = fragments.get(position);
			return item;
		}
	}

	/**
	 * Couples a TabHost with a ViewPager by index. Tab i and page i must refer to the same list,
	 * so the tab order in initialiseTabHost has to match the list order in initialiseViewPager.
	 */
	public static class CardListTabFragment extends Fragment implements
			TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private TabHost mTabHost;
		private ViewPager mViewPager;
		private PagerAdapter mPagerAdapter;
		/**
		 * The manager given to newInstance; the pages themselves live in this fragment's child
		 * manager, so they are restored and released with it.
		 */
		private FragmentManager mFragmentManager;

		private AllCardListFragment allCardListFragment;
		private FavoriteCardListFragment favoriteCardListFragment;
		private PremiumCardListFragment premiumCardListFragment;

		/**
		 * The manager is stored on the new instance only.
		 */
		public static Fragment newInstance(FragmentManager fm) {
			CardListTabFragment slideoutFragment = new CardListTabFragment();

			slideoutFragment.mFragmentManager = fm;

			return slideoutFragment;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
			mViewPager = (ViewPager) getView().findViewById(
					R.id.cardListContainerViewPager);

			// New list fragments are made on every call and only enter the child manager through
			// the pager adapter. The tabs are set up before the pager.
			allCardListFragment = new AllCardListFragment();
			favoriteCardListFragment = new FavoriteCardListFragment();
			premiumCardListFragment = new PremiumCardListFragment();

			// Initialise the TabHost
			this.initialiseTabHost(savedInstanceState);

			// Intialise ViewPager
			this.initialiseViewPager();

			// apply border color
			getView().setBackgroundColor(Color.BLACK);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (container == null) {
				// We have different layouts, and in one of them this
				// fragment's containing frame doesn't exist. The fragment
				// may still be created from its saved state, but there is
				// no reason to try to create its view hierarchy because it
				// won't be displayed. Note this is not needed -- we could
				// just run the code below, where we would create and return
				// the view hierarchy; it would just never be used.
				return null;
			}

			return inflater.inflate(
					R.layout.activity_card_list_container, container, false);
		}

		private void initialiseViewPager() {

			// This order fixes the page indexes: 0 All, 1 Favourites, 2 Premium, matching the tab
			// order.
			List<Fragment> fragments = new Vector<Fragment>();
			fragments.add(allCardListFragment);
			fragments.add(favoriteCardListFragment);
			fragments.add(premiumCardListFragment);
			this.mPagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments);

			// Without the pager view the adapter is still built, but it is never attached and no
			// page listener is set.
			if (mViewPager != null) {

				this.mViewPager.setAdapter(this.mPagerAdapter);
				this.mViewPager.setOnPageChangeListener(this);
			}
		}

		private void initialiseTabHost(Bundle args) {
			if (mTabHost != null) {

				// setup() must run before addTab for a TabHost found by id rather than hosted by a
				// TabActivity.
				mTabHost.setup();

				addTab(mTabHost,
						mTabHost.newTabSpec("All")
								.setIndicator("All",
										getResources().getDrawable(
												R.drawable.ic_tab_smile)),
						allCardListFragment);
				addTab(mTabHost,
						mTabHost.newTabSpec("Favourites")
								.setIndicator(
										"Favourites",
										getResources().getDrawable(
												R.drawable.ic_tab_fav)),
						favoriteCardListFragment);
				addTab(mTabHost,
						mTabHost.newTabSpec("Premium")
								.setIndicator(
										"Premium",
										getResources().getDrawable(
												R.drawable.ic_tab_add_item)),
						premiumCardListFragment);

				// Registered only after all three tabs exist, so adding them does not reach
				// onTabChanged, whose pager call needs a pager.
				mTabHost.setOnTabChangedListener(this);
			}
		}

		private void addTab(TabHost tabHost, TabHost.TabSpec tabSpec,
				ListFragment fragment) {

			// All three tabs point at the same tabcontent view, so switching lists is left to
			// onTabChanged and the pager.
			tabSpec.setContent(android.R.id.tabcontent);
			tabHost.addTab(tabSpec);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Every scroll callback sets the tab to the pager's current item. Because onTabChanged
			// sets the pager to the tab's index, swiping and tapping keep both on the same index.
			this.mTabHost.setCurrentTab(this.mViewPager.getCurrentItem());
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onTabChanged(String tabId) {

			// The tab index is used directly as the page index. For example, tapping Favourites
			// (tab 1) shows page 1, favoriteCardListFragment.
			this.mViewPager.setCurrentItem(this.mTabHost.getCurrentTab());
		}

	}

}
