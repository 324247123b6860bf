/*
 * Shows a user's coupons in a RecyclerView and opens a popup with a scannable code for a chosen
 * coupon. onBindViewHolder reads each CouponBean entry, formats amounts and second-based
 * timestamps, and hides or swaps views by the coupon's status. The row's button passes the
 * formatted strings to showCouponCodePopup, which builds the popup, renders the code through
 * createQRCodeBitmap and getFileAddSpace, and dims the host Window until the popup is dismissed.
 * Tapping elsewhere on the row opens YHQInfoActivity with the coupon id. Rows come from
 * setCouponList and are emptied with clearData.
 */
package com.lanterix.qst.qianping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.CouponBean;
import com.lanterix.qst.qianping.mvp.View.activity.YHQInfoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setCouponList is called; afterwards it is the
     * caller's own list object, not a copy.
     */
    private List<CouponBean.Result.CouponList> couponLists = new ArrayList<>();
    private Context context;
    /**
     * Refers to the most recently shown code popup; each button tap replaces it with a new
     * PopupWindow.
     */
    public PopupWindow popupWindow;
    /**
     * Host window whose alpha is lowered while the popup shows and restored to 1 when it is
     * dismissed.
     */
    private Window window;
    private Activity activity;

    public CouponAdapter(Context context, Window window, Activity activity) {
        this.context = context;
        this.window = window;
        this.activity = activity;
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_yhq_item, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, final int position) {
        // The bind only hides views and swaps images in some branches and never makes them visible
        // again, so holders are kept out of the recycle pool rather than carrying one coupon's
        // hidden views onto another.
        holder.setIsRecyclable(false);
        final int id = couponLists.get(position).getId();
        final String url = couponLists.get(position).getBackground();
        // The background URL is loaded into the SimpleDraweeView; the same URL is passed on to the
        // popup on a button tap.
        Uri uri = Uri.parse(url);
        holder.yhq_im.setImageURI(uri);
        final String Shopname = couponLists.get(position).getShopName();
        holder.yhq_shopname.setText(Shopname);
        // These strings are final because the click listener below captures them; for amount 20
        // this reads "¥ 20".
        final String money = "¥ " + couponLists.get(position).getAmount();
        holder.yhq_money.setText(money);
        final String info = "可抵用" + couponLists.get(position).getConsume() + "元";
        String name = couponLists.get(position).getName();
        //0普通;其他表示套餐
        final int type = couponLists.get(position).getType();
        // Plain coupons show the "can offset" text built from getConsume; any other type shows the
        // coupon name instead and relabels the badge and its icon as a package coupon.
        if (type == 0) {
            holder.yhq_info.setText(info);
        } else {
            holder.yhq_info.setText(name);
            holder.tv_dai.setText("套餐券");
            holder.im_dai.setImageResource(R.mipmap.tao);
        }
        int effectDate = couponLists.get(position).getEffectDate();
        int expireDate = couponLists.get(position).getExpireDate();
        final String qrCode = couponLists.get(position).getQrCode();
        // Both ends are second timestamps turned into dates by TimetoDate, so the text reads like
        // "有效日期:2020.01.01~2020.03.31".
        final String yxq = "有效日期:" + TimetoDate(effectDate) + "~" + TimetoDate(expireDate);
        holder.yhq_yxq.setText(yxq);
        // The popup receives the already formatted strings, so it shows exactly what the row
        // shows.
        holder.yhq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("url", url);
                showCouponCodePopup(url, Shopname, money, info, yxq, qrCode, type);

            }
        });
        // Only the values 0 to 3 are handled; any other status leaves the row as inflated, with
        // every view visible.
        int userCoupon = couponLists.get(position).getUserCouponStatus();
        if (userCoupon == 0) {//未使用
            holder.yhq_sy_im.setVisibility(View.INVISIBLE);
            holder.yhq_time.setVisibility(View.INVISIBLE);
        } else if (userCoupon == 1) {//已使用
            holder.yhq_yxq.setVisibility(View.INVISIBLE);
            holder.yhq_btn.setVisibility(View.INVISIBLE);
            holder.yhq_dsy.setVisibility(View.INVISIBLE);
            // Multiplying by 1000L widens to long first; an int product would overflow for any
            // time after early 1970 (for example 1,600,000,000 × 1000).
            long l = couponLists.get(position).getUseDate() * 1000L;
            String useTime = stampToDate(l);
            holder.yhq_time.setText("使用时间:" + useTime);
        } else if (userCoupon == 2) {//已过期
            holder.yhq_yxq.setVisibility(View.INVISIBLE);
            holder.yhq_btn.setVisibility(View.INVISIBLE);
            holder.yhq_dsy.setVisibility(View.INVISIBLE);
            holder.yhq_sy_im.setImageResource(R.mipmap.yhq_ygq);
            // Expired coupons show their expiry day, date only, with no time of day.
            holder.yhq_time.setText("过期时间:" + TimetoDate(expireDate));
        } else if (userCoupon == 3) {//已退款
            holder.yhq_yxq.setVisibility(View.INVISIBLE);
            holder.yhq_btn.setVisibility(View.INVISIBLE);
            holder.yhq_dsy.setVisibility(View.INVISIBLE);
            holder.yhq_sy_im.setImageResource(R.mipmap.yhq_ytk);
            // Refunded coupons reuse the use-date field as the refund time and show it as a date
            // only, unlike the used case, which includes the time.
            int useDate = couponLists.get(position).getUseDate();
            holder.yhq_time.setText("退款时间:" + TimetoDate(useDate));
        }
        // Passes only the coupon id; the detail screen gets the rest of the coupon data itself.
        holder.coupon_rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, YHQInfoActivity.class);
                intent.putExtra("couponid", id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return couponLists.size();
    }

    /**
     * Keeps the given list by reference, so a later clearData empties the caller's list as well.
     */
    public void setCouponList(List<CouponBean.Result.CouponList> couponLists) {
        this.couponLists = couponLists;
        notifyDataSetChanged();
    }

    /**
     * Clears the list object in place, so it must be mutable; the one passed to setCouponList is
     * what gets cleared.
     */
    public void clearData() {
        // Notifies the list that the data changed.
        couponLists.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches every view of one row so binding does not look views up again; yhq_name is found here
     * but never written by onBindViewHolder.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {
        ImageView im_dai;
        TextView yhq_name;
        TextView tv_dai;
        TextView yhq_shopname;
        TextView yhq_money;
        TextView yhq_info;
        TextView yhq_yxq;
        TextView yhq_time;
        TextView yhq_dsy;
        SimpleDraweeView yhq_im;
        Button yhq_btn;
        ImageView yhq_sy_im;
        RelativeLayout coupon_rela;

        public CouponViewHolder(View view) {
            super(view);
            im_dai = (ImageView) view.findViewById(R.id.im_dai);
            yhq_name = (TextView) view.findViewById(R.id.yhq_name);
            tv_dai = (TextView) view.findViewById(R.id.tv_dai);
            yhq_shopname = (TextView) view.findViewById(R.id.yhq_shopname);
            yhq_money = (TextView) view.findViewById(R.id.yhq_money);
            yhq_info = (TextView) view.findViewById(R.id.yhq_info);
            yhq_yxq = (TextView) view.findViewById(R.id.yhq_yxq);
            yhq_time = (TextView) view.findViewById(R.id.yhq_time);
            yhq_dsy = (TextView) view.findViewById(R.id.yhq_dsy);
            yhq_im = (SimpleDraweeView) view.findViewById(R.id.yhq_im);
            yhq_btn = (Button) view.findViewById(R.id.yhq_btn);
            yhq_sy_im = (ImageView) view.findViewById(R.id.yhq_sy_im);
            coupon_rela = (RelativeLayout) view.findViewById(R.id.my_yhq_rela);
        }
    }

    /**
     * Takes seconds, widens to long before multiplying, and formats in the device's default time
     * zone; in UTC, 86400 becomes "1970.01.02".
     */
    private String TimetoDate(int timeStr) {
        long timestamp = ((long) timeStr) * 1000;
        String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date(timestamp));
        return date;
    }

    //时间戳转换成字符窜
    public static String stampToDate(long s) {
        // Expects milliseconds, unlike TimetoDate, and adds time of day; in UTC, 0 gives
        // "1970-01-01 00:00:00".
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * Builds a fresh popup view on every call; type decides whether the info line is shown.
     */
    private void showCouponCodePopup(String url, String shopName, String money, String info, String yxq, String qrCode, int type) {
        View conentView = LayoutInflater.from(context).inflate(R.layout.qrcord_layout, null);
        SimpleDraweeView qr_im = (SimpleDraweeView) conentView.findViewById(R.id.qr_im);
        TextView qr_shopname = (TextView) conentView.findViewById(R.id.qr_shopname);
        TextView qr_money = (TextView) conentView.findViewById(R.id.yhq_money);
        TextView qr_info = (TextView) conentView.findViewById(R.id.yhq_info);
        TextView qr_yxq = (TextView) conentView.findViewById(R.id.yhq_yxq);
        TextView qr_code = (TextView) conentView.findViewById(R.id.qrcord);
        ImageView erweima = conentView.findViewById(R.id.erweima);
        qr_im.setImageURI(Uri.parse(url));
        qr_shopname.setText(shopName);
        qr_money.setText(money);
        qr_info.setText(info);
        qr_yxq.setText(yxq);
        // Every non-zero (package) type hides the amount line, as the row does.
        if (type != 0) {
            qr_info.setVisibility(View.INVISIBLE);
        }
        // The code text is shown in groups of four characters so it is easier to read aloud or
        // type.
        qr_code.setText(getFileAddSpace(qrCode));
        // Renders a 400×400 black-on-white bitmap with the highest error-correction level and no
        // quiet zone; it is null if qrCode is empty.
        Bitmap qrCodeBitmap = createQRCodeBitmap(qrCode, 400, 400, "UTF-8", "H", "0",
                Color.BLACK, Color.WHITE);
        erweima.setImageBitmap(qrCodeBitmap);

        // 设置PopupWindow的View
        popupWindow = new PopupWindow(conentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow弹出窗体可点击
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // This shaped background is in place while the popup is first shown; the transparent
        // drawable below then replaces it.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qrcode_pop_shape));
        popupWindow.showAtLocation(conentView, Gravity.CENTER, 0, 0);
        // Fully transparent colour, since 0x00000000 has alpha 0.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        // Dims the whole host window to 40% while the popup is up; the dismiss listener below sets
        // it back to 1, so every way of closing the popup undoes the dimming.
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.4f;
        window.setAttributes(params);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();
        //弹出对话框时设置背景色，消失时恢复
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
    }

    /**
     * 传入二维码信息，生成二维码Bitmap
     *
     * @param content         String类型文本信息
     * @param widthPix:图片宽度
     * @param heightPix：图片高度
     * @param characterSet：编码方式
     * @param errorCorrection：容错率
     * @param margin：空白边距
     * @param colorBlack：前景色
     * @param colorWhite：背景色
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix,
                                            String characterSet, String errorCorrection, String margin,
                                            int colorBlack, int colorWhite) {

        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            // An empty or null content yields no bitmap instead of an encoder call.
            return null;
        }
        // 宽和高>=0
        if (widthPix < 0 || heightPix < 0) {
            // Zero passes this check; only negative sizes are rejected.
            return null;
        }

        // Hints are passed as strings; only non-empty arguments become hints, so an empty one
        // leaves the encoder's default.
        try {
            // 设置二维码参数
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // 设置编码方式
            if (!TextUtils.isEmpty(characterSet)) {
                hst.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            // 设置错误修改登记
            if (!TextUtils.isEmpty(errorCorrection)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            // 设置空白边距
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            // 参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度，设置参数
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            // 二维矩阵转为一维像素数组，一直横着排
            int[] pixels = new int[widthPix * heightPix];
            // Row-major fill: row i, column j goes to index i × widthPix + j, so at width 400 the
            // cell at row 2, column 5 is pixels[805].
            for (int i = 0; i < heightPix; i++) {
                for (int j = 0; j < widthPix; j++) {
                    if (matrix.get(j, i)) {
                        // 如果有黑块点，就是用预设的前景色
                        pixels[i * widthPix + j] = colorBlack;
                    } else {
                        // 没有就用背景色
                        pixels[i * widthPix + j] = colorWhite;
                    }
                }
            }
            // 生成二维码图片格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
                    Bitmap.Config.ARGB_8888);
            // The stride equals the width because each row in the array is exactly widthPix pixels
            // long.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when the encoder throws a WriterException; callers then get null.
        return null;
    }

    /**
     * Inserts a space after every complete group of four characters, so "123456789" becomes "1234
     * 5678 9" and "12345678" becomes "1234 5678 " with a trailing space.
     */
    public static String getFileAddSpace(String str) {
        String regex = "(.{4})";
        str = str.replaceAll(regex, "$1 ");
        return str;
    }
}
