package com.meldetor.jumpsite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.jumpsite.dswd.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

/**
 * Shows the member's membership card; it is redrawn from the session's card when the group
 * details are updated.
 */
public class CardDetailsFragment extends Fragment implements GroupDetailsActivity.GroupDetailsUpdateCallback {

	private MembershipCard card;

	/**
	 * The card is held in a field, not in the arguments. A fragment the system recreates has card
	 * null until onGroupDetailsUpdate sets it.
	 */
	public static CardDetailsFragment create(MembershipCard card){
		CardDetailsFragment f = new CardDetailsFragment();
		f.card = card;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jumpsite_card_details, container, false);

		ViewGroup cardViewPlaceholder = (ViewGroup) view.findViewById(R.id.cardDetailsCardPlaceholder);
		AppUtils.sharedInstance.inflateMembershipCardViewWithData(card, getActivity(), cardViewPlaceholder);

		return view;
	}

	@Override
	public void onGroupDetailsUpdate() {
		// The field is replaced even when there is no view, so the next onCreateView draws the new
		// card.
		card = AppNetworkManager.INSTANCE.getCard();

		// getView is null before onCreateView and after the view is destroyed. Then only the field
		// is updated.
		if(getView() != null){
			// The card view is added to the placeholder, so the old one is removed first.
			ViewGroup cardViewPlaceholder = (ViewGroup) getView().findViewById(R.id.cardDetailsCardPlaceholder);
			cardViewPlaceholder.removeAllViews();
			AppUtils.sharedInstance.inflateMembershipCardViewWithData(card, getActivity(), cardViewPlaceholder);
		}
	}
}
