/*
 * Binds a saved-items list for a RecyclerView, where one row layout is shown in one of two modes:
 * a comment mode fed from qp_list and a shop mode fed from dp_list. The type passed to each set or
 * append method picks the mode, and both getItemCount and onBindViewHolder read it, so type and
 * the matching list must change together. setQpData and setJxData clear both lists before filling
 * one, while setMoreQpData and setMoreJxData append to one list for paging. Tapping a row starts a
 * detail or shop activity. The two request methods post to ApiUrl endpoints and hand the raw reply
 * to a Handler bound to the thread that built the adapter.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.DianPuListBean;
import com.lanterix.qst.qianping.bean.FileListBean;
import com.lanterix.qst.qianping.bean.JingXuanBean;
import com.lanterix.qst.qianping.bean.ShouCangListBean;
import com.lanterix.qst.qianping.bean.ShoucangBean;
import com.lanterix.qst.qianping.mvp.View.activity.NewShopInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.NewXiangQingActivity;
import com.lanterix.qst.qianping.utils.NetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class ShouCang_RecylAdapter extends RecyclerView.Adapter<ShouCang_RecylAdapter.MyViewHolder> {
    private LayoutInflater mInflater;

    /**
     * Only one of these two lists is read at a time: qp_list when type is 0, and dp_list for any
     * other type.
     */
    private List<ShouCangListBean> qp_list = new ArrayList<>();
    private List<DianPuListBean> dp_list = new ArrayList<>();
    private Context context;
    /**
     * Starts at 0, so a new adapter counts rows from qp_list until a setter passes another value.
     */
    private int type;

    public static final String action = "qp.boradcast.dz";

    public ShouCang_RecylAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shoucang_nitem_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // A recycled holder may still show the other mode, so each branch sets the visibility of
        // all four mode containers, not just the ones it uses.
        if (type == 0) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.qp_line.setVisibility(View.VISIBLE);
            holder.dp_rela.setVisibility(View.GONE);
            holder.dp_shop_line.setVisibility(View.GONE);


            holder.comment.setText(qp_list.get(position).getComment());
            holder.nickname.setText(qp_list.get(position).getNickname());
            holder.sc_dzcount.setText(qp_list.get(position).getStarCount() + "");
            final List<FileListBean> list = qp_list.get(position).getFileList();
            // Logs the file count before the first entry is read.
            Log.e("list_sc", "" + list.size());
            // Reads the first file's URL without checking the list, so each comment entry needs at
            // least one file. An mp4 URL is rewritten by url_cut before it reaches the image view.
            Uri uri = Uri.parse(url_cut(list.get(0).getUrl()));
            holder.shoucang_im.setImageURI(uri);
            Glide.with(context).load(qp_list.get(position).getIcon()).into(holder.shoucang_touxiang);

            // The listener captures the position given at bind time and reads qp_list at click
            // time, passing the entry's comment id as the "qpid" extra.
            holder.shoucang_rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewXiangQingActivity.class);
                    intent.putExtra("qpid",qp_list.get(position).getShallowCommentId());
                    context.startActivity(intent);
                }
            });


        } else {

            holder.comment.setVisibility(View.GONE);
            holder.qp_line.setVisibility(View.GONE);
            holder.dp_rela.setVisibility(View.VISIBLE);
            holder.dp_shop_line.setVisibility(View.VISIBLE);
            holder.dp_shopname.setText(dp_list.get(position).getShopName());
            // Parses the per-capita value and shows it with one decimal place, so 25 is shown as
            // "¥25.0/人" and 12.34 as "¥12.3/人".
            holder.dp_renjun.setText("¥" + String.format("%.1f", Double.valueOf(dp_list.get(position).getPerCapita())) + "/人");
            Uri uri = Uri.parse(dp_list.get(position).getHeadImg());
            holder.shoucang_im.setImageURI(uri);
            // Shows the distance exactly as the bean returns it, with only a "km" suffix added and
            // no rounding.
            holder.dp_distance.setText(dp_list.get(position).getDistance() + "km");
            holder.dp_address.setText(dp_list.get(position).getAddress());
            holder.dp_qpcount.setText(dp_list.get(position).getQpCount() + "");
            holder.dp_starcount.setText(dp_list.get(position).getStarCount() + "");

            holder.shoucang_rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the shop screen with the entry's id in the "shopid" extra.
                    Intent intent = new Intent(context, NewShopInfoActivity.class);
                    intent.putExtra("shopid",dp_list.get(position).getId());
                    context.startActivity(intent);
                }
            });

        }


    }

    @Override
    public int getItemCount() {
        // Uses the same type test as onBindViewHolder, so the count always comes from the list
        // that binding reads.
        if (type == 0) {
            return qp_list.size();
        } else {
            return dp_list.size();
        }

    }

    /**
     * Appends the fixed query suffix only when the URL's extension is exactly "mp4" and returns
     * every other URL unchanged. For example, ".../a.mp4" becomes ".../a.mp4?vframe/jpg/offset/0".
     * The equals check is case-sensitive, so "MP4" is not rewritten.
     */
    public String url_cut(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        Log.e("cut_url", extension);
        if (extension.equals("mp4")) {
            Log.e("cut_url", url + "?vframe/jpg/offset/0");
            return url + "?vframe/jpg/offset/0";
        } else {
            return url;
        }

    }

    /**
     * Replaces the data with a fresh shop page. Both lists are cleared, so switching from comment
     * mode leaves no stale comment rows behind.
     */
    public void setJxData(JingXuanBean bean, int type) {
        this.type = type;

        dp_list.clear();
        qp_list.clear();

        // Copies entries one at a time into the adapter's own list, so later changes to the bean's
        // list do not change the rows.
        for (int i = 0; i < bean.getResult().getList().size(); i++) {
            dp_list.add(bean.getResult().getList().get(i));
            Log.e("bbb", dp_list.toString());
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the data with a fresh comment page. This is the comment counterpart of setJxData.
     */
    public void setQpData(ShoucangBean bean, int type) {
        this.type = type;

        dp_list.clear();
        qp_list.clear();
        for (int i = 0; i < bean.getResult().getList().size(); i++) {
            qp_list.add(bean.getResult().getList().get(i));
            Log.e("aaa", qp_list.toString());
        }

        notifyDataSetChanged();
    }

    /**
     * Appends a further comment page without clearing, so it must follow setQpData. A different
     * type here would switch modes while qp_list still holds the earlier rows.
     */
    public void setMoreQpData(ShoucangBean bean, int type) {
        this.type = type;

        for (int i = 0; i < bean.getResult().getList().size(); i++) {
            qp_list.add(bean.getResult().getList().get(i));
            Log.e("aaa", qp_list.toString());
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a further shop page to dp_list. It relies on an earlier setJxData call for the first
     * page.
     */
    public void setMoreJxData(JingXuanBean bean, int type) {
        this.type = type;

        for (int i = 0; i < bean.getResult().getList().size(); i++) {
            dp_list.add(bean.getResult().getList().get(i));
            Log.e("bbb", dp_list.toString());
        }

        notifyDataSetChanged();
    }

    /**
     * Posts the comment id and target user id to ApiUrl.isStar. On success, the body is read on
     * the callback's thread and passed to handler4 as message 2. A failed request is dropped
     * silently.
     */
    public void dianzan(String userToken, final int qpid, int id) {
        // A ConcurrentSkipListMap keeps the parameters sorted by key, so "shallowCommentId" comes
        // before "toUserId" in iteration order.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("shallowCommentId", qpid + "");
        params.put("toUserId", id + "");

        NetUtils.getInstance().postDataAsynToNet(userToken, ApiUrl.isStar, params, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                // The body string is read here, before the hand-off, because the Response body can
                // be consumed only once.
                Message message = new Message();
                message.what = 2;
                message.obj = result;

                handler4.sendMessage(message);

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Created during construction with the no-argument Handler constructor, so messages run on the
     * looper of the thread that built the adapter. Gson parsing of the reply happens there.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String ss = (String) msg.obj;
                Log.e("js", ss);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(ss, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                }
            }
        }
    };

    /**
     * Posts only the comment id to ApiUrl.isNotStar. The reply goes to handler5 under the same
     * message code 2 that dianzan uses.
     */
    public void quxiaodianzan(String userToken, final int qpid) {
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("shallowCommentId", qpid + "");

        NetUtils.getInstance().postDataAsynToNet(userToken, ApiUrl.isNotStar, params, new NetUtils.MyNetCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = result;

                handler5.sendMessage(message);

            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Parses the isNotStar reply into a BaseBean in the same way as handler4.
     */
    Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String ss = (String) msg.obj;
                Log.e("js", ss);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(ss, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                }
            }
        }
    };

    /**
     * Looks up every view of both modes once per holder, so binding can switch modes just by
     * changing visibility.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView comment, nickname, sc_dzcount, dp_shopname, dp_renjun, dp_address, dp_distance, dp_qpcount, dp_starcount;
        SimpleDraweeView shoucang_im;
        ImageView shoucang_touxiang;
        RelativeLayout shoucang_rela, dp_rela;
        LinearLayout qp_line, dp_shop_line;

        public MyViewHolder(View itemView) {
            super(itemView);
            comment = itemView.findViewById(R.id.comment);
            nickname = itemView.findViewById(R.id.nickname);
            shoucang_im = itemView.findViewById(R.id.shoucang_img);
            shoucang_touxiang = itemView.findViewById(R.id.shoucang_touxiang);
            shoucang_rela = itemView.findViewById(R.id.shoucang_rela);
            sc_dzcount = itemView.findViewById(R.id.sc_dzcount);
            qp_line = itemView.findViewById(R.id.qp_line);

            dp_shop_line = itemView.findViewById(R.id.dp_shop_line);
            dp_rela = itemView.findViewById(R.id.dp_rela);
            dp_shopname = itemView.findViewById(R.id.dp_shopname);
            dp_renjun = itemView.findViewById(R.id.dp_renjun);
            dp_address = itemView.findViewById(R.id.dp_address);
            dp_distance = itemView.findViewById(R.id.dp_distance);
            dp_qpcount = itemView.findViewById(R.id.dp_qpcount);
            dp_starcount = itemView.findViewById(R.id.dp_starcount);


        }
    }
}
