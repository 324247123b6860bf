package com.lanterix.qst.qianping.utils;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Fresco banner pages for the photo viewer: each photo is shown whole.
 */
public class FrescoImageLoaderNew extends FrescoImageLoader {

    public FrescoImageLoaderNew() {
        scaleType = ScalingUtils.ScaleType.FIT_CENTER;
    }
}
