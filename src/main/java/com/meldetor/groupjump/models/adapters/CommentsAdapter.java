/*
 * Lists the comments of one post, one inflated row per comment. The first time a row is inflated,
 * its child views are looked up once into a CommentHolder stored as the row's tag. Later calls
 * read the holder back and pass it, with the comment, to a shared helper that fills the row.
 * Before binding, each comment is linked to the adapter's post and its delete permission is
 * recomputed from the signed-in user.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;

import java.util.ArrayList;

public class CommentsAdapter extends ArrayAdapter<Comment> {
	private ArrayList<Comment> items;
	/**
	 * Must be non-null whenever a comment is bound, because getView reads its userCanDelete flag
	 * for every row.
	 */
	private Post post;

	public ArrayList<Comment> getItems() {
		return items;
	}

	public static class CommentHolder {
		public TextView nameView;
		public ImageView avatarView;
		public TextView messageView;
		public TextView dateView;
		public Gallery attachmentGallery;
		/**
		 * Fixed room for three attachment thumbnails per comment row.
		 */
		public ImageView[] attachments = new ImageView[3];
		public ImageView actionButton;
	}

	private ImageLoader imageLoader;
	/**
	 * Not set by the constructor; it stays null until setFragmentManager is called.
	 */
	private FragmentManager fragmentManager;

	public CommentsAdapter(Context context, int textViewResourceId,
			ArrayList<Comment> items, Post post) {
		super(context, textViewResourceId, items);
		this.items = items;
		imageLoader = new ImageLoader(context);
		this.post = post;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (items != null && items.size() > 0) {
			CommentHolder holder = new CommentHolder();
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_comments_2, null);
				AppAdapterHelper.sharedInstance.bindCommentHolder(holder,
						view);
				view.setTag(holder);
			} else {
				holder = (CommentHolder) view.getTag();
			}

			View dividerView = view.findViewById(R.id.rowCommentDivider);
			if (dividerView != null) {
				// Hides the divider above the first row only, so recycled rows at later positions
				// must have it set back to visible.
				if (position == 0) {
					dividerView.setVisibility(View.GONE);
				} else {
					dividerView.setVisibility(View.VISIBLE);
				}
			}

			Comment item = items.get(position);
			if (item != null) {
				// A comment that arrives without a post is attached to this adapter's post, and an
				// existing post is left in place.
				if (item.getPost() == null) {
					item.setPost(post);
				}
				Jumper jumper = item.getJumper();
				User user = AppNetworkManager.sharedInstance.getUser();
				// Delete is allowed when the comment author's id equals the signed-in user's id,
				// or when the post itself grants delete. The flag is rewritten on every bind, so a
				// change of user or post permission shows the next time the row is drawn.
				if ((jumper != null && user != null && jumper.getId().equals(
						user.getId()))
						|| post.userCanDelete) {
					item.userCanDelete = true;
				} else {
					item.userCanDelete = false;
				}
				AppAdapterHelper.sharedInstance.bindCommentInfo(holder,
						item, imageLoader, getContext(), this);
			}
		}

		return view;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
}
