/*
 * Shows one image in a full-screen dialog without a title, and lets the user zoom it with a
 * PhotoViewAttacher. The placeholder URL and then the full image URL are passed to the
 * application's shared image loader, both for the same ImageView.
 */
package com.meldetor.groupjump.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Used to display a full screen single image with the ability to zoom. 
 *
 */
public class WebImageViewer extends Dialog {

	/**
	 * Both URLs are set in the constructor and only used in onCreate.
	 */
	protected String imageUrl;
	protected String placeholderUrl;
	
	protected ImageView imageView;
	protected PhotoViewAttacher attacher;
	
	public WebImageViewer(Context context, String imageUrl, String placeHolderUrl) {
		super(context);
		this.imageUrl = imageUrl;
		this.placeholderUrl = placeHolderUrl;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_web_image_viewer);
		// The dark background and the full-size layout make the dialog cover the screen around the
		// image.
		getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		imageView = (ImageView) findViewById(R.id.webImageViewerImageView);
		// The attacher adds pinch and double-tap zoom to the ImageView; update() makes it measure
		// the image it is showing.
		attacher = new PhotoViewAttacher(imageView);
		attacher.update();
		// The images arrive later; each one of a new size lays the view out again, and the
		// attacher is updated for it.
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				attacher.update();
			}
		});
		
		// The placeholder request is made first, so the placeholder is shown while the full image
		// loads; both requests target the same ImageView.
		GroupJumpApplication.getImageLoader().displayImage(placeholderUrl, imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		GroupJumpApplication.getImageLoader().displayImage(imageUrl, imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
	}
}
