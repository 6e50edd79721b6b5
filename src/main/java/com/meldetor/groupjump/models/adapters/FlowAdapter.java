/*
 * Shows a mixed list of group posts and updates, each kind with its own inflated layout and
 * holder. Both kinds are bound through the same shared helper used by the group feed and updates
 * adapters. One inflater and one ImageLoader are created in the constructor and used for every
 * row, and the item list is read through getAdapterItems on each call.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.models.social.updates.Update;

import java.util.ArrayList;

public class FlowAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<?> items;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	private static final int MAX_TYPE_COUNT = 3;

	public FlowAdapter(Context context, ArrayList<?> items) {
		this.context = context;
		this.items = items;

		// The context must be non-null, since it is dereferenced here.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(context);
	}

	public ArrayList<?> getAdapterItems() {
		return items;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because there is no empty-list guard.
		return getAdapterItems().size();
	}

	@Override
	public Object getItem(int position) {
		return getAdapterItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// The type is resolved before the switch so that the recycled view's tag matches the
		// holder cast in the chosen branch.
		int itemViewType = getItemViewType(position);
		Object object = getAdapterItems().get(position);

		switch (itemViewType) {
		case 0:
			GroupFeedsAdapter.GroupPostHolder holder = new GroupFeedsAdapter.GroupPostHolder();
			if (view == null) {
				view = inflater.inflate(R.layout.row_group_post, null);
				AppAdapterHelper.sharedInstance.bindGroupPostHolder(holder,
						view);
				view.setTag(holder);
			} else {
				holder = (GroupFeedsAdapter.GroupPostHolder) view.getTag();
			}

			Post post = (Post) object;
			if (post != null) {
				AppAdapterHelper.sharedInstance.bindGroupPostInfo(holder,
						post, imageLoader, context, this);
			}
			break;
		case 1:
			UpdatesAdapter.UpdateHolder updateHolder = new UpdatesAdapter.UpdateHolder();
			if (view == null) {
				view = inflater.inflate(R.layout.row_update, null);
				AppAdapterHelper.sharedInstance.bindUpdateHolder(updateHolder,
						view);
				view.setTag(updateHolder);
			} else {
				updateHolder = (UpdatesAdapter.UpdateHolder) view.getTag();
			}

			Update update = (Update) object;
			if (update != null) {
				AppAdapterHelper.sharedInstance.bindUpdateInfo(updateHolder,
						update, imageLoader, context, this);
			}
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// Any class other than Post and Update also gets 0 and goes to the post branch, where the
		// item is cast to Post.
		int viewType = 0;

		Object object = getAdapterItems().get(position);
		if (object.getClass() == Post.class) {
			viewType = 0;
		} else if (object.getClass() == Update.class) {
			viewType = 1;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Three types are reported, while getItemViewType yields only 0 or 1.
		return MAX_TYPE_COUNT;
	}
}
