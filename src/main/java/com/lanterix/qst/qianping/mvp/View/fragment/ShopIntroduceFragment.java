/*
 * Inflates the introduction layout and fills its text view from the fragment's arguments.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.qst.qianping.R;

/**
 * The shop's introduction tab; the text comes in the "introduction" argument.
 */
public class ShopIntroduceFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_shop_introduce, container, false);
        // Without arguments the layout's own text stays; a bundle without the key passes null to
        // setText.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.tv_introduction)).setText(getArguments().getString("introduction"));
        }
        return view;
    }
}
