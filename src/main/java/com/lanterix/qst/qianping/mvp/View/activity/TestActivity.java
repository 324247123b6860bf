/*
 * Shows one remote image: onCreate sets the share-image layout, and Glide loads the picture
 * center-cropped into a SimpleTarget whose callback sets the drawable on the shop_image view.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanterix.qst.qianping.R;

public class TestActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareimage_layout);

        RequestOptions postDataRequestOption = new RequestOptions()
                .centerCrop();
        final ImageView shop_icon = (ImageView) findViewById(R.id.shop_image);
        // The view is set only in onResourceReady, so a failed load leaves the view with its
        // layout content; Glide.with(this) ties the request to this activity's lifecycle.
        Glide.with(this)
                .load("https://files.demo.example/2019-07-29/0a2e1804-5f9c-415d-8518-f68241be328e.png")
                .apply(postDataRequestOption)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        shop_icon.setImageDrawable(resource);
                    }
                });

    }
}
