/*
 * Shows one gallery card per drawable resource id, and every card carries the same QR code, avatar
 * and people-count text read from the shared Bundle, so only the background image changes with
 * position. Each bind reads "shareUrl", "icon" and "peopleNum" from the Bundle again and rebuilds
 * the QR bitmap. createQRCodeBitmap turns content into a BitMatrix through ZXing's QRCodeWriter,
 * maps each module to one of two colors in a packed pixel array, and copies that array into an
 * ARGB_8888 Bitmap.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanterix.qst.qianping.R;

import java.util.Hashtable;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyHolder> {

    private Context mContext;
    /**
     * Drawable resource ids, one per card; the size of this list is the item count.
     */
    private List<Integer> mDatas;
    private OnItemPhotoChangedListener mOnItemPhotoChangedListener;
    /**
     * Read on every bind for the keys "shareUrl", "icon" and "peopleNum"; the same values are used
     * for all positions.
     */
    private Bundle bundle;

    public RecyclerAdapter(Context context, List<Integer> datas, Bundle bundle) {

        mContext = context;
        mDatas = datas;
        this.bundle=bundle;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params but leaves
        // adding the view to RecyclerView.
        MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.mBg.setImageResource(mDatas.get(position));
        // Rebuilt on each bind as 400x400 pixels with error correction "H" and margin "0"; an
        // empty or null shareUrl makes createQRCodeBitmap return null, so the view gets no bitmap.
        holder.mQRCode.setImageBitmap(createQRCodeBitmap(bundle.getString("shareUrl"), 400, 400,
                "UTF-8", "H", "0", Color.BLACK, Color.WHITE));
        Uri uri=null;
       // A missing "icon" key falls back to an empty Uri rather than passing null to setImageURI.
       if (bundle.getString("icon")!=null)
           uri= Uri.parse(bundle.getString("icon"));
       else
           uri= Uri.parse("");
        holder.mHeader.setImageURI(uri);
        // Every "####" in the string resource is replaced by peopleNum; a template of "####
        // joined" with peopleNum "12" would read "12 joined".
        holder.mCount.setText(mContext.getResources().getString(R.string.item_gallery_count).replace("####",bundle.getString("peopleNum")));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public int getResId(int i) {
        // Returns 0 only when the list itself is null; an index outside the list still throws from
        // List.get.
        return mDatas == null ? 0 : mDatas.get(i);
    }



    public void setOnItemPhotoChangedListener(OnItemPhotoChangedListener listener) {
        mOnItemPhotoChangedListener = listener;
    }

    public interface OnItemPhotoChangedListener {

        /**
         * 数据改变回调
         */
        void onItemPhotoChanged();
    }

    /**
     * Looks up the four child views once per inflated layout, so a rebind does not search the view
     * tree again.
     */
    static class MyHolder extends RecyclerView.ViewHolder {

        final SimpleDraweeView mHeader;
        final TextView mCount;

        final ImageView mQRCode;
        final ImageView mBg;

        MyHolder(View itemView) {
            super(itemView);
            mHeader = (SimpleDraweeView) itemView.findViewById(R.id.item_gallery_header);
            mCount = (TextView) itemView.findViewById(R.id.item_gallery_count_textview);
            mQRCode = (ImageView) itemView.findViewById(R.id.item_gallery_qrcode_imageview);

            mBg = (ImageView) itemView.findViewById(R.id.item_gallery_imageview);
        }
    }

    /**
     * 生成二维码
     *
     * @param content          需要生成二维码的内容
     * @param width            二维码宽
     * @param height           二维码高
     * @param character_set    编码格式   UTF-8
     * @param error_correction 容错率    H
     * @param margin           外边框空白区域间距   0
     * @param colorBlack       黑色部分填充色
     * @param colorWhite       白色部分填充色
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String character_set, String error_correction,
                                            String margin, int colorBlack, int colorWhite) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            // Null or empty content stops before any encoding.
            return null;
        }
        // 宽和高>=0
        if (width < 0 || height < 0) {
            return null;
        }
        try {

            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // Each hint is added only when its string is non-empty, so an empty argument leaves
            // ZXing's own default for that hint.
            if (!TextUtils.isEmpty(character_set)) {
                // 字符转码格式设置
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                // 容错级别设置
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                // 空白边距设置
                hst.put(EncodeHintType.MARGIN, margin);
            }

            /** 2.将配置参数传入到QRCodeWriter的encode方法生成 BitMatrix(位矩阵)对象 */
            BitMatrix bt = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hst);

            /** 3.创建像素数组,并根据 BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // bt.get(x, y) 方法返回true的话说明此处需要涂成黑色
                    if (bt.get(x, y)) {
                        // Pixels are stored row by row: with width 400, module (3, 2) lands at
                        // index 2 * 400 + 3 = 803.
                        pixels[y * width + x] = colorBlack;
                    } else {
                        pixels[y * width + x] = colorWhite;
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array is packed with no padding between rows.
            bm.setPixels(pixels, 0, width, 0, 0, width, height);
            return bm;

        } catch (WriterException e) {
            // An encoding failure is only printed, and control falls through to the null return
            // below.
            e.printStackTrace();
        }
        return null;
    }

}
