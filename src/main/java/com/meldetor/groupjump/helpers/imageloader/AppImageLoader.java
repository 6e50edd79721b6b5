package com.meldetor.groupjump.helpers.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks between the parent's decoding path and a plain full-size decode, depending on type.
 */
public class AppImageLoader extends ImageLoader 
{
	public enum ImageLoaderType {
		IMAGE_NORMAL,
		IMAGE_COMPRESSED
	}
	
	/**
	 * One shared field, not a per-request value, so it applies to whichever image is decoded next.
	 */
	protected ImageLoaderType type = ImageLoaderType.IMAGE_COMPRESSED;
	
	public AppImageLoader(Context context) {
		super(context);
	}

	public void displayImage(String url, ImageView imageView, ImageLoaderType type)
	{
		// type is set only after displayImage is called, so this request may decode using the type
		// set by the previous call.
		displayImage(url, imageView);
		this.type = type;
		
	}

	@Override
	protected Bitmap configureBitmapForResponse(InputStream is, File f) throws IOException {
		Bitmap bitmap = null;
		
		// Any type other than these two leaves bitmap null.
		if (type == ImageLoaderType.IMAGE_COMPRESSED) {
			bitmap = super.configureBitmapForResponse(is, f);
		} else if (type == ImageLoaderType.IMAGE_NORMAL) {
			// On this path the stream is closed here; on the compressed path that is left to the
			// parent class.
			bitmap = BitmapFactory.decodeStream(is);
            is.close();
		}
		
		return bitmap;
	}

}
