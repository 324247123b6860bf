/*
 * Shows a bottom sheet with five share buttons that each share the same shop web page to a
 * different social platform. A click calls shareWeb with values read from the fragment arguments,
 * which shows a loading dialog and starts the share. The click handler then closes that dialog and
 * the sheet, and shareListener reports the result with a toast.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.ScreenUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class Item_shop_fenxiang_ListDialogFragment extends BottomSheetDialogFragment {
    private Context context;
    private List<String> filelist = new ArrayList<>();
    /**
     * Assigned only inside shareWeb, so it stays null until a share button has been pressed.
     */
    private LoadingDialog loadingDialog;
    private int filetype;
    TextView share_weixin;
    TextView share_pyq;
    TextView share_wb;
    TextView share_qq;
    TextView share_qqzone;
    ToggleButton fenxiang_shoucang;
    ToggleButton togl_danm;
    TextView share_save;
    TextView no_interetst;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the toasts in shareListener, which can fire after the view is built.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_item_list_dialog, container, false);
        // Full width and one fifth of the screen height with integer division; an 1800-pixel
        // screen gives 360.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight(getActivity()) / 5) * 1));
        share_weixin = (TextView) view.findViewById(R.id.share_weixin);
        share_pyq = (TextView) view.findViewById(R.id.share_pyq);
        share_wb = (TextView) view.findViewById(R.id.share_wb);
        share_qq = (TextView) view.findViewById(R.id.share_qq);
        share_qqzone = (TextView) view.findViewById(R.id.share_qqzone);
        share_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button passes the same shopId, content, url and type arguments and differs
                // only in the platform. shareWeb must come first, since it creates the
                // loadingDialog dismissed two lines later, and disabling the button keeps a second
                // tap from starting another share.
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.WEIXIN);
                share_weixin.setClickable(false);
                loadingDialog.dismiss();
                Item_shop_fenxiang_ListDialogFragment.this.dismiss();
            }
        });
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.WEIXIN_CIRCLE);
                share_pyq.setClickable(false);
                loadingDialog.dismiss();
                Item_shop_fenxiang_ListDialogFragment.this.dismiss();
            }
        });
        share_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.SINA);
                share_wb.setClickable(false);
                loadingDialog.dismiss();
                Item_shop_fenxiang_ListDialogFragment.this.dismiss();
            }
        });
        share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.QQ);
                share_qq.setClickable(false);
                loadingDialog.dismiss();
                Item_shop_fenxiang_ListDialogFragment.this.dismiss();
            }
        });
        share_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeb(getArguments().getInt("shopId"), getArguments().getString("content"), getArguments().getString("url"), getArguments().getInt("type"), SHARE_MEDIA.QZONE);
                share_qqzone.setClickable(false);
                loadingDialog.dismiss();
                Item_shop_fenxiang_ListDialogFragment.this.dismiss();
            }
        });

        return view;
    }

    /**
     * All three outcome callbacks show a toast and dismiss the sheet; onStart has no work.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功！", Toast.LENGTH_LONG).show();
            dismiss();
            //分享结果的监听
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("Throwable", String.valueOf(t.getMessage()));
            Toast.makeText(context, "分享失败，请重试", Toast.LENGTH_LONG).show();
            dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
            dismiss();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    /**
     * Builds the web share target by appending the shop id as the id query parameter of a fixed
     * page address and sets the title from content. The share runs asynchronously and reports to
     * shareListener.
     */
    private void shareWeb(int shopid, String content, String thumb, int type, SHARE_MEDIA share_media) {
        loadingDialog = new LoadingDialog(getActivity(), "正在分享...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();
        UMWeb web = new UMWeb("http://share.example/static/app/html/shop.html?id=" + shopid);
        web.setTitle(content);//标题
        // Only type 0 gets a fixed suffix appended to the thumbnail URL; any other type passes the
        // URL unchanged.
        if (type == 0) {
            web.setThumb(new UMImage(getContext(), thumb + "?vframe/jpg/offset/7"));  //缩略图
        } else {
            web.setThumb(new UMImage(getContext(), thumb));
        }

        web.setDescription("查找优惠店面，打卡网红店，就在浅评APP");//描述
        //分享
        new ShareAction(getActivity())
                .withMedia(web)
                .setPlatform(share_media)
                .setCallback(shareListener).share();
    }
}
