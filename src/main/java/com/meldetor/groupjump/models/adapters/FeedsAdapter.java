/*
 * Mixes group posts and advertisement entries in one list, choosing the row layout from each
 * item's class. Posts reuse the group post holder and the binding helper of the group feed. Ads
 * get their own holder, a square banner image sized from the screen width, a click that opens the
 * ad's click URL in a web view, and an impression request sent whenever the row is bound. Each
 * bind creates a new ImageLoader instead of keeping one in a field.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.WebViewActivity;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.models.ads.AdvertisementFeed;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

public class FeedsAdapter extends ArrayAdapter<Object> {
	private ArrayList<Object> items;

	private FragmentManager fragmentManager;

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public FeedsAdapter(Context context, int textViewResourceId,
			ArrayList<Object> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		return (items == null || items.size() == 0) ? 0 : items.size();
	}

	public Object getItem(int position) {
		// Positions outside 0 to getCount()-1 yield null instead of throwing.
		return (getCount() > 0 && position > -1 && position < getCount()) ? items
				.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Resolved first so that the recycled view, which the list takes from the pool of the same
		// type, matches the holder cast below.
		int itemViewType = getItemViewType(position);

		switch (itemViewType) {
		case 0:
			GroupFeedsAdapter.GroupPostHolder holder = new GroupFeedsAdapter.GroupPostHolder();
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_group_post, null);
				AppAdapterHelper.sharedInstance.bindGroupPostHolder(holder,
						view);
				view.setTag(holder);
			} else {
				holder = (GroupFeedsAdapter.GroupPostHolder) view.getTag();
			}

			Post item = (Post) getItem(position);
			if (item != null) {
				ImageLoader imageLoader = new ImageLoader(getContext());
				AppAdapterHelper.sharedInstance.bindGroupPostInfo(holder,
						item, imageLoader, getContext(), this);
			}
			break;
		case 1:
			AdvertisementFeedHolder adHolder = new AdvertisementFeedHolder();
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_advertisement_feed, null);
				AppAdapterHelper.sharedInstance.bindAdvertisementFeedHolder(
						adHolder, view);
				view.setTag(adHolder);

				// Screen width divided by density is passed to convertDpToPx, and the result is
				// used for both width and height, so the banner is square. This runs only on
				// inflation, so a recycled ad row keeps the size set when it was created.
				int screenWidth = (int) AppUtils.sharedInstance
						.getScreenPixelWidth(getContext());
				int bannerWidth = (int) AppUtils.sharedInstance.convertDpToPx(
						getContext(), screenWidth / AppUtils.sharedInstance.getDensity(getContext()));
				adHolder.bannerImage.setLayoutParams(new LinearLayout.LayoutParams(
						bannerWidth, bannerWidth));
			} else {
				adHolder = (AdvertisementFeedHolder) view.getTag();
			}

			final AdvertisementFeed adFeed = (AdvertisementFeed) getItem(position);
			if (adFeed != null) {
				// The listener captures this row's adFeed, and replacing it on each bind keeps a
				// recycled row from opening the previous ad's URL.
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (getContext() != null) {
							Intent intent = new Intent(getContext(),
									WebViewActivity.class);
							intent.putExtra("loadUrlString",
									adFeed.getClickUrl());
							getContext().startActivity(intent);
						}
					}
				});

				// Report the ad impression; the response is ignored
				URLRequestCallback callback = new URLRequestCallback() {
					public void onRequestSuccess(Object requestInfo,
							String responseJSONString) {
					}

					public void onRequestFailure(Object requestInfo,
							String errorMessage) {
					}

					public void onRequestStart(Object requestInfo,
							String serviceUrl, URLRequest request) {
					}
				};
				// Sent each time an ad row is bound, including when a row scrolls back into view,
				// so one ad can report several impressions.
				URLRequest request = new URLRequest(callback, null,
						adFeed.getImpressionUrl());
				request.execute();
				
				ImageLoader imageLoader = new ImageLoader(getContext());
				AppAdapterHelper.sharedInstance.bindAdvertisementFeedInfo(
						adHolder, adFeed, imageLoader, getContext(), this);
			}

			break;
		// For any other type, convertView is returned unchanged and may be null.
		default:
			break;
		}

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		int viewType = -1;
		
		// Exact class match: subclasses of Post or AdvertisementFeed get -1, which falls to the
		// default branch of getView.
		if(item.getClass() == Post.class) {
			viewType = 0;
		} else if(item.getClass() == AdvertisementFeed.class) {
			viewType = 1;
		}
		
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, matching the values 0 and 1 that getItemViewType returns.
		return 2;
	}

	public static class AdvertisementFeedHolder {
		public TextView bannerText;
		public ImageView bannerImage;
		public TextView advertiser;
	}
}
