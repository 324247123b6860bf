/*
 * Supplies the banner library with Fresco views and hands each page's path to them as a URI.
 */
package com.lanterix.qst.qianping.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner pages drawn by Fresco from their URLs, cropped to fill the page.
 */
public class FrescoImageLoader extends ImageLoader {

    /**
     * Subclasses change this in their constructor; createImageView reads it for each page it
     * builds.
     */
    protected ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // String.valueOf turns any path object into text, so a String or a Uri both parse; on the
        // SimpleDraweeView from createImageView, setImageURI starts a Fresco load.
        imageView.setImageURI(Uri.parse(String.valueOf(path)));
    }

    @Override
    public ImageView createImageView(Context context) {
        SimpleDraweeView view = new SimpleDraweeView(context);
        view.getHierarchy().setActualImageScaleType(scaleType);
        return view;
    }
}
