/*
 * Feeds a Gallery with square thumbnail images built in code, one per thumbnail URL. The count
 * follows the thumbnail list and is zero unless both lists are set and thumbnails are non-empty,
 * so the two-argument constructor gives an empty gallery. getView builds an image only when no
 * view is recycled; a recycled view is returned as it is.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;

import java.util.ArrayList;

public class PhotoViewerAdapter extends BaseAdapter
{
    protected ArrayList<String> imageUrlPaths;
    protected ArrayList<String> thumbnailUrlPaths;
    protected Context context;
    
    public PhotoViewerAdapter(Context context, ArrayList<String> paths)
    {
    	this.context = context;
        this.imageUrlPaths = paths;
    }
    
    public PhotoViewerAdapter(Context context, ArrayList<String> paths, ArrayList<String> thumbnails)
    {
    	this(context,paths);
        this.thumbnailUrlPaths = thumbnails;
    }
    
    public int getCount() {
        // The full-size list only has to be non-null; its length plays no part in the count.
        return (imageUrlPaths != null && thumbnailUrlPaths != null && thumbnailUrlPaths.size() != 0)? thumbnailUrlPaths.size() : 0;
    }

    public Object getItem(int pos) {
        // Returns the thumbnail URL, not the full-size one.
        return thumbnailUrlPaths.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }
    
    public View getView(int pos, View view, ViewGroup group) {
        if (thumbnailUrlPaths != null && thumbnailUrlPaths.size() > 0 && view == null) {
       
            int widthPx = AppUtils.sharedInstance.getScreenPixelWidth(context);
            
            // Square thumbnail sized relative to the screen width
            int imageWidthPx = (int) ((widthPx / 1.5) * 0.3);
            
            ImageView image = new ImageView(context);
            image.setBackgroundResource(R.color.black4);
            
            image.setLayoutParams(new Gallery.LayoutParams(imageWidthPx, imageWidthPx));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setAdjustViewBounds(true);
            
            String urlPath = thumbnailUrlPaths.get(pos);
            // The shared loader must already exist here, as this path does not create it the way
            // GroupsAdapter does.
            GroupJumpApplication.getImageLoader().displayImage(urlPath, image, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
            
            view = image;
        }
        
        return view;
        
    }
}
