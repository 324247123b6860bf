/*
 * Binds each record row into the voucher_item layout. It picks a header icon from the record type,
 * then shows the type text, the formatted creation time, a signed amount and an account-status
 * label. BaseQuickAdapter calls convert once per bound row, and convert uses the static
 * timeStamp2Date to turn the seconds value into text.
 */
package com.lanterix.qst.qianping.adapter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.VoucherBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VoucherAdapter extends BaseQuickAdapter<VoucherBean.ResultBean.UserJifenRecordListBean.ListBean, BaseViewHolder> {


    private List<VoucherBean.ResultBean.UserJifenRecordListBean.ListBean> data;

    public VoucherAdapter(@Nullable List<VoucherBean.ResultBean.UserJifenRecordListBean.ListBean> data) {
        super(R.layout.voucher_item, data);
        Log.e("size",""+(data == null ? 0 : data.size()));
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, VoucherBean.ResultBean.UserJifenRecordListBean.ListBean item) {
        // Types 1 to 4 have no break and fall through to case 8, so all five share the
        // voucher_active icon. Type 11 and unlisted types leave the image view as it is.
        switch (item.getType()) {
            case 1:

            case 2:

            case 3:

            case 4:

            case 8:
                helper.setImageResource(R.id.iv_header_voucher_item, R.mipmap.voucher_active);
                break;
            case 5:
                helper.setImageResource(R.id.iv_header_voucher_item, R.mipmap.voucher_share);
                break;
            case 6:
                helper.setImageResource(R.id.iv_header_voucher_item, R.mipmap.voucher_buy);
                break;
            case 7:
                helper.setImageResource(R.id.iv_header_voucher_item, R.mipmap.voucher_cash_out);
                break;
            case 9:
                helper.setImageResource(R.id.iv_header_voucher_item, R.mipmap.voucher_fresh);
                break;
            case 10:
                helper.setImageResource(R.id.iv_header_voucher_item, R.mipmap.voucher_invite);
                break;
            case 12:
                helper.setImageResource(R.id.iv_header_voucher_item, R.mipmap.voucher_vip);
                break;
            default:
                break;
        }

        helper.setText(R.id.tv_title_voucher_item, item.getTypeStr());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        // createdAt is treated as seconds, and the null format selects the default pattern inside
        // timeStamp2Date.
        helper.setText(R.id.tv_date_voucher_item, timeStamp2Date(String.valueOf(item.getCreatedAt()), null));
        // Status 1 prefixes a positive amount with "-", and any other status prefixes it with "+".
        // A zero or negative amount gets no prefix, so 12.5 shows "-12.5" or "+12.5", while -3.0
        // shows "-3.0" either way.
        if (item.getStatus() == 1) {
            helper.setText(R.id.tv_amount_voucher_item, (item.getAmountDecimal().doubleValue() > 0) ? "-" + item.getAmountDecimal().doubleValue() : item.getAmountDecimal().doubleValue() + "");
        } else {
            helper.setText(R.id.tv_amount_voucher_item, (item.getAmountDecimal().doubleValue() > 0) ? "+" + item.getAmountDecimal().doubleValue() : item.getAmountDecimal().doubleValue() + "");
        }
        // Only status 0 and status 4 get a label, and 1 to 3 clear the text. Other values leave
        // the text from the view's previous row.
        switch (item.getAccountStatus()) {
            case 0:
                helper.setText(R.id.tv_status_voucher_item, "待到账");
                break;
            case 1:
                helper.setText(R.id.tv_status_voucher_item, "");
                break;
            case 2:
                helper.setText(R.id.tv_status_voucher_item, "");
                break;
            case 3:
                helper.setText(R.id.tv_status_voucher_item, "");
                break;
            case 4:
                helper.setText(R.id.tv_status_voucher_item, "失效");
                break;
            default:
                break;
        }

    }

    /**
     * 将时间戳转换为时间
     */
    public static String timeStamp2Date(String seconds, String format) {
        // The literal "null" is checked because String.valueOf turns a null reference into that
        // text.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds as text, so "1234" becomes 1234000 ms.
        // Input that is not an integer makes Long.valueOf throw NumberFormatException.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
}
