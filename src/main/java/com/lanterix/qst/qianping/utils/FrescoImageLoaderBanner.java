/*
 * Adds rounded corners to the parent's Fresco pages and keeps the parent's scale type.
 */
package com.lanterix.qst.qianping.utils;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco banner pages for the coupon home's ad banner, with rounded corners.
 */
public class FrescoImageLoaderBanner extends FrescoImageLoader {

    @Override
    public ImageView createImageView(Context context) {
        SimpleDraweeView view = (SimpleDraweeView) super.createImageView(context);
        // 8 dp in pixels: at density 3 the corner radius is 24 px.
        float radius = 8 * context.getResources().getDisplayMetrics().density;
        view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
        return view;
    }
}
