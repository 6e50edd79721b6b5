/*
 * Full-screen dialog that pages through a list of image URLs with a ViewPager, starting at a
 * chosen index. The three constructors chain so that each dialog holds its image list, an optional
 * parallel list of thumbnail URLs, and a start index that defaults to 0. onCreate sets up the
 * window and the pager, and the Done button dismisses the dialog. The inner adapter inflates one
 * page per image and requests the thumbnail, then the full image, into the same ImageView.
 */
package com.meldetor.groupjump.social;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;

import java.util.ArrayList;

public class PhotoViewerDialog extends Dialog {
	protected LayoutInflater inflater;
	protected Button btnDone;
	/**
	 * Full-size image URLs; their count sets the number of pages.
	 */
	protected ArrayList<String> imageUrlPaths;
	/**
	 * Thumbnail URLs read by the same position as imageUrlPaths, so when present the list needs at
	 * least as many entries.
	 */
	protected ArrayList<String> thumbnailUrlPaths;
	protected ViewPager viewPager;
	protected PhotoViewPagerAdapter adapter;
	protected int selectedIndex;

	public PhotoViewerDialog(Context context, ArrayList<String> imageUrlPaths) {
		super(context);
		this.imageUrlPaths = imageUrlPaths;
		selectedIndex = 0;
	}
	
	/**
	 * Delegates to the three-argument constructor, then replaces the start index of 0 that the
	 * chain set.
	 */
	public PhotoViewerDialog(Context context, ArrayList<String> imageUrlPaths, ArrayList<String> thumbnailUrlPaths, int selectedIndex) {
		this(context,imageUrlPaths,thumbnailUrlPaths);
		this.selectedIndex = selectedIndex;
	}

	public PhotoViewerDialog(Context context, ArrayList<String> imageUrlPaths, ArrayList<String> thumbnailUrlPaths) {
		this(context,imageUrlPaths);
		this.thumbnailUrlPaths = thumbnailUrlPaths;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_viewer);
		getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
		// Stretches the dialog window to fill the screen instead of wrapping its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		inflater = getLayoutInflater();
		btnDone = (Button) findViewById(R.id.button_done);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				PhotoViewerDialog.this.dismiss();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.photoViewerViewPager);
		adapter = new PhotoViewPagerAdapter(imageUrlPaths,thumbnailUrlPaths);
		viewPager.setAdapter(adapter);
		// ViewPager clamps an index past the last page to the last page.
		viewPager.setCurrentItem(selectedIndex);
	}

	public class PhotoViewPagerAdapter extends PagerAdapter {
		ArrayList<String> items;
		ArrayList<String> placeholders; 
		
		public PhotoViewPagerAdapter(ArrayList<String> items, ArrayList<String> placeholders) {
			this.items = items;
			this.placeholders = placeholders;
		}
		
		@Override
		public int getCount() {
			// A null or empty image list gives zero pages.
			return ((items != null) && (items.size() != 0)) ? items.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
			// keeping the old ones.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, so it can be added to the container explicitly below.
			View view = inflater.inflate(R.layout.activity_photo_viewer_detail, container,false);
			ImageView imageView = (ImageView) view.findViewById(R.id.photoViewerDetailImageView);
			Button btnDone = (Button) findViewById(R.id.button_done);
			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					PhotoViewerDialog.this.dismiss();
				}
			});
			// Without thumbnails only the full image is requested.
			if (placeholders != null) {
				String thumbImage = placeholders.get(position);
				GroupJumpApplication.getImageLoader().displayImage(thumbImage, imageView,AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			}
			String origImage = items.get(position);
			GroupJumpApplication.getImageLoader().displayImage(origImage, imageView,AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			// The pager finds each page through isViewFromObject by the returned view, so the
			// insertion index does not tie a page to its position.
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
