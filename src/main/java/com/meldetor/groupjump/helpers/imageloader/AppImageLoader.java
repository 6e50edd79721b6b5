/*
 * Extends ImageLoader so each request can pick how its image is decoded: by the parent's
 * compressed decode or by a plain full decode. displayImage records the chosen type under the
 * url's cache file name, and configureBitmapForResponse looks it up by the file's name, falling
 * back to the type field.
 */
package com.meldetor.groupjump.helpers.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppImageLoader extends ImageLoader 
{
	public enum ImageLoaderType {
		IMAGE_NORMAL,
		IMAGE_COMPRESSED
	}
	
	/**
	 * The type of requests made without one; a request with a type keeps it in types under its
	 * cache file's name, where its own decode reads it.
	 */
	protected ImageLoaderType type = ImageLoaderType.IMAGE_COMPRESSED;
	protected Map<String, ImageLoaderType> types = Collections.synchronizedMap(new HashMap<String, ImageLoaderType>());
	
	public AppImageLoader(Context context) {
		super(context);
	}

	public void displayImage(String url, ImageView imageView, ImageLoaderType type)
	{
		if (url != null) {
			// The lookup uses f.getName(), so this takes effect only when cacheFileName(url)
			// matches that name; entries are never removed, and a later request for the same url
			// overwrites the type.
			types.put(cacheFileName(url), type);
		}
		displayImage(url, imageView);
	}

	@Override
	protected Bitmap configureBitmapForResponse(InputStream is, File f) throws IOException {
		Bitmap bitmap = null;
		ImageLoaderType type = types.containsKey(f.getName()) ? types.get(f.getName()) : this.type;
		
		if (type == ImageLoaderType.IMAGE_COMPRESSED) {
			bitmap = super.configureBitmapForResponse(is, f);
		} else if (type == ImageLoaderType.IMAGE_NORMAL) {
			bitmap = BitmapFactory.decodeStream(is);
            is.close();
		}
		
		return bitmap;
	}

}
