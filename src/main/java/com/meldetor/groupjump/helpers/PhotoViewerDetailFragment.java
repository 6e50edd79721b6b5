/*
 * Shows one image in a zoomable PhotoView, using URLs passed as fragment arguments. The
 * placeholder URL is loaded first and the full image URL second, both into the same view.
 */
package com.meldetor.groupjump.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewerDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Retrieving string parameters for this screen
        String imageUrl = "";
        // Without arguments both URLs keep these defaults; with arguments, a missing key makes
        // getString return null.
        String placeholderUrl = "";

        View viewResult;

        //Getting the arguments passed to this fragment
        Bundle bundle = getArguments();

        //Verifying if we have any parameters
        if (bundle != null) {
            imageUrl = bundle.getString("imageUrl");
            placeholderUrl = bundle.getString("placeholderUrl");
        }

        //Inflating view content from XML
        viewResult = inflater.inflate(R.layout.dialog_fragment_photo_viewer_detail, container, false);

        /*Passing data to the viewer*/
        PhotoView imageView = (PhotoView) viewResult.findViewById(R.id.photoView1);

        // The shared application image loader is used when present; otherwise a new loader tied to
        // the hosting activity is made just for this view.
        if (GroupJumpApplication.getImageLoader() != null) {
            // The placeholder is requested before the full image, and both loads target the same
            // view in that order.
            GroupJumpApplication.getImageLoader().displayImage(placeholderUrl, imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
            GroupJumpApplication.getImageLoader().displayImage(imageUrl, imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
        } else {
            AppImageLoader imageLoader = new AppImageLoader(getActivity());
            imageLoader.displayImage(placeholderUrl, imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
            imageLoader.displayImage(imageUrl, imageView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
        }

        return (viewResult);
    }

}
