package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * Gallery adapter that shows one image per URL string, all cells sharing the size, scale type and
 * bounds setting given at construction.
 */
public class AttachmentAdapter extends BaseAdapter {
	protected Context context;
	protected ArrayList<String> items;
	protected ImageLoader imageLoader;
	protected int imageWidth;
	protected int imageHeight;
	protected ScaleType scaleType;
	protected boolean adjustViewBounds;

	public AttachmentAdapter(Context c, ArrayList<String> dataItems) {
		context = c;
		items = dataItems;

		// With a null context no local loader is created; getView draws through the
		// application-wide loader instead.
		if (context != null) {
			imageLoader = new ImageLoader(context);
		}

		// A width and height of 0 stay in effect unless a longer constructor sets them, and are
		// passed as is to the Gallery layout params.
		imageWidth = 0;
		imageHeight = 0;
		scaleType = ScaleType.CENTER_CROP;
		adjustViewBounds = false;
	}

	public AttachmentAdapter(Context context, ArrayList<String> items,
			int width, int height) {
		this(context, items);
		imageWidth = width;
		imageHeight = height;
	}

	public AttachmentAdapter(Context context, ArrayList<String> items,
			int width, int height, ScaleType scaleType) {
		this(context, items, width, height);
		this.scaleType = scaleType;
	}

	public AttachmentAdapter(Context context, ArrayList<String> items,
			int width, int height, ScaleType scaleType, boolean adjustBounds) {
		this(context, items, width, height, scaleType);
		this.adjustViewBounds = adjustBounds;
	}

	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		return (items == null || items.size() == 0) ? 0 : items.size();
	}

	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list.
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 * 
	 * Creates and returns the image view to be displayed in the Gallery
	 * Widgets. When there is a call to this method, it passes the position
	 * along which indicates the position of the image in the View. Displays the
	 * image at the respective position
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (items != null && items.size() > 0) {
			String imageURL = items.get(position);
			ImageView imageView = null;
			// Styling is set only on a new view; a recycled convertView keeps the settings it
			// was created with.
			if (view == null) {
				imageView = new ImageView(context);
				imageView.setBackgroundResource(R.color.flesh2);
				imageView.setScaleType(scaleType);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						imageWidth, imageHeight));
				imageView.setAdjustViewBounds(adjustViewBounds);
				view = imageView;
			}
			if (imageURL != null) {
				// The shared loader is created on first use so a row can draw even when nothing
				// set it up earlier.
				if (GroupJumpApplication.getImageLoader() == null) {
					GroupJumpApplication.setImageLoader(context);
				}
				imageView = (ImageView) view;
				// The background is reset on every bind so a recycled cell shows the placeholder
				// colour until the new image loads.
				imageView.setBackgroundResource(R.color.flesh2);
				imageView.invalidate();
				GroupJumpApplication.getImageLoader().displayImage(imageURL,
						imageView,
						AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
		}
		// A null URL still gets a cell, with no image loaded into it.
		return view;
	}
}
