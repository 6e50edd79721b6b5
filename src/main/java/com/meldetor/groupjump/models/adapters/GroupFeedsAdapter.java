/*
 * Lists the posts of a group, one row per post, and defines the holder classes that the feed and
 * flow adapters reuse for post rows. A shared helper finds a row's child views once and stores
 * them in a GroupPostHolder kept as the row's tag. Each later call passes that holder, with the
 * post, to the helper that fills it.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.models.social.groups.Post;

import java.util.ArrayList;

public class GroupFeedsAdapter extends ArrayAdapter<Post> {
	private ArrayList<Post> items;

	public ArrayList<Post> getAdapterItems() {
		return items;
	}

	public static class GroupPostHolder {
		public TextView nameView;
		public TextView messageView;
		/**
		 * Room for three attachment thumbnails, as in the comment holder.
		 */
		public ImageView[] attachments = new ImageView[3];
		public ImageView imageView;
		public TextView groupNameView;
		public TextView dateView;
		public ViewGroup likesViewGroup;
		public LikeHolder likerHolder = new LikeHolder();
		public TextView viewAllCommentsView;
		public ViewGroup commentsViewGroup;
		/**
		 * Holds the views of the inline comment area inside a post row, using the same fields as a
		 * full comment row.
		 */
		public CommentsAdapter.CommentHolder commentHolder = new CommentsAdapter.CommentHolder();
		public Gallery attachmentGallery;
		public ImageButton actionButton;
	}

	public static class LikeHolder {
		/**
		 * Seven slots for liker images per post row.
		 */
		public ImageView[] likes = new ImageView[7];
		public TextView noOfLikesView;
	}

	private ImageLoader imageLoader;

	private FragmentManager fragmentManager;

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public GroupFeedsAdapter(Context context, int textViewResourceId,
			ArrayList<Post> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		imageLoader = new ImageLoader(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// The items list must be non-null, and an empty list returns convertView unchanged.
		if (items.size() > 0) {
			// This new holder is discarded when a recycled row already has one in its tag.
			GroupPostHolder holder = new GroupPostHolder();
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_group_post, null);
				AppAdapterHelper.sharedInstance.bindGroupPostHolder(holder,
						view);
				view.setTag(holder);
			} else {
				holder = (GroupPostHolder) view.getTag();
			}

			Post item = items.get(position);
			if (item != null) {
				AppAdapterHelper.sharedInstance.bindGroupPostInfo(holder,
						item, imageLoader, getContext(), this);
			}
		}

		return view;
	}
}
