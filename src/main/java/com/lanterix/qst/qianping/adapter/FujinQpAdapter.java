/*
 * Shows a RecyclerView list of nearby shop posts. Each row binds the shop name, icon, star count,
 * per-capita price, distance and comment from a FujinListBean, loads a 119dp thumbnail through
 * Fresco, and opens SYvideoInfoActivity or SYphotoInfoActivity with the post id when tapped.
 * setFujinlist replaces the whole list and clearData empties it. dianzan and quxiaodianzan post
 * star and unstar requests through NetUtils. Each reply comes back as a Message with what 2, and
 * handler4 or handler5 parses it into a BaseBean.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.FileListBean;
import com.lanterix.qst.qianping.bean.FujinListBean;
import com.lanterix.qst.qianping.mvp.View.activity.SYphotoInfoActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SYvideoInfoActivity;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.ScreenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

public class FujinQpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 before setFujinlist is called; after that call it is
     * the caller's own list, not a copy.
     */
    private List<FujinListBean> fujinlist = new ArrayList<>();
    /**
     * Used to inflate rows, to convert dp to pixels and to launch the detail screens.
     */
    private Context context;

    public FujinQpAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.fujin_nitem_layout, viewGroup, false);
        FujinViewHolder fujin_viewHolder = new FujinViewHolder(view);
        return fujin_viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        FujinViewHolder fujin_viewHolder = (FujinViewHolder) viewHolder;
        // The price gets a trailing "/人" and the distance gets "km"; both values are concatenated
        // exactly as the bean returns them.
        fujin_viewHolder.fujin_renjun.setText(fujinlist.get(i).getPerCapita() + "/人");
        fujin_viewHolder.fujin_distance.setText(fujinlist.get(i).getDistance() + "km");
        fujin_viewHolder.fujin_comment.setText(fujinlist.get(i).getComment());
        Uri uri = Uri.parse("" + fujinlist.get(i).getHeadImg());
        fujin_viewHolder.shop_icon.setImageURI(uri);
        fujin_viewHolder.tv_shopname.setText(fujinlist.get(i).getShopName());
        fujin_viewHolder.tv_starcount.setText(fujinlist.get(i).getShopStarCount() + "");
        // Guarantees that get(0) below has an element: an empty file list gets one placeholder
        // FileListBean with an empty URL. The placeholder goes into the bean's own list, so a
        // later bind of the same item finds size 1 and skips this step.
        if (fujinlist.get(i).getFileList().size() == 0) {
            FileListBean fileListBean = new FileListBean();
            fileListBean.setUrl("");
            fujinlist.get(i).getFileList().add(fileListBean);
        }

        // fileType 1 loads the first file's URL directly; any other type loads that URL with a
        // fixed query suffix appended. The click handler below tests for 0 instead, so a type
        // other than 0 or 1 gets the suffixed thumbnail but opens the photo screen.
        if (fujinlist.get(i).getFileType() == 1) {
            showThumbNail(Uri.parse(fujinlist.get(i).getFileList().get(0).getUrl()), fujin_viewHolder.fujin_photo);
        } else {
            showThumbNail(Uri.parse(fujinlist.get(i).getFileList().get(0).getUrl() + "?vframe/jpg/offset/0"), fujin_viewHolder.fujin_photo);
        }
        // The listener captures i, the adapter position at bind time, and looks the item up in
        // fujinlist only when tapped; both detail screens receive the post id under the "qpid"
        // extra.
        fujin_viewHolder.fujin_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fujinlist.get(i).getFileType() == 0) {
                    Intent intent1 = new Intent(context, SYvideoInfoActivity.class);
                    intent1.putExtra("qpid", fujinlist.get(i).getId());
                    context.startActivity(intent1);
                } else {
                    Intent intent2 = new Intent(context, SYphotoInfoActivity.class);
                    intent2.putExtra("qpid", fujinlist.get(i).getId());
                    context.startActivity(intent2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fujinlist.size();
    }

    public void clearData() {
        fujinlist.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the passed list by reference, so a later clearData also clears the caller's list;
     * notifyDataSetChanged then rebinds every row.
     */
    public void setFujinlist(List<FujinListBean> fl) {
        this.fujinlist = fl;
        notifyDataSetChanged();
    }

    public class FujinViewHolder extends RecyclerView.ViewHolder {
        private TextView fujin_comment, fujin_distance, fujin_renjun;
        private RelativeLayout fujin_item;
        private SimpleDraweeView fujin_photo;
        private SimpleDraweeView shop_icon;
        private TextView tv_shopname;
        private TextView tv_starcount;

        public FujinViewHolder(View view) {
            super(view);
            fujin_comment = (TextView) view.findViewById(R.id.fujin_comment);
            fujin_distance = (TextView) view.findViewById(R.id.fujin_distance);
            fujin_renjun = (TextView) view.findViewById(R.id.fujin_renjun);
            fujin_photo = (SimpleDraweeView) view.findViewById(R.id.fujin_photo);
            fujin_item = (RelativeLayout) view.findViewById(R.id.fujin_item);
            shop_icon = (SimpleDraweeView) view.findViewById(R.id.icon_shop);
            tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
            tv_starcount = (TextView) view.findViewById(R.id.tv_starcount);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the adapter. dianzan's success callback sends the response body here as
     * msg.obj with what 2; the body is parsed into a BaseBean and its code is compared with "100".
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                }
            }
        }
    };
    /**
     * Same handling as handler4, applied to replies from quxiaodianzan.
     */
    Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                Log.e("js", json);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                if (baseBean.getCode().equals("100")) {
                }
            }
        }
    };

    /**
     * Posts a star request to ApiUrl.isStar, with shallowCommentId set to id and toUserId set to
     * topostId, both converted to strings. str is passed through unchanged as NetUtils's first
     * argument. ConcurrentSkipListMap keeps its keys sorted, so shallowCommentId comes before
     * toUserId when the map is iterated.
     */
    public void dianzan(String str, int id, int topostId) {
        Map<String, String> newValue = new ConcurrentSkipListMap<>();
        newValue.put("shallowCommentId", id + "");
        newValue.put("toUserId", topostId + "");
        NetUtils.getInstance().postDataAsynToNet(str, ApiUrl.isStar, newValue, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read inside the callback, and only the resulting string is passed to
                // handler4, because an OkHttp response body can be consumed only once.
                String json = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = json;
                handler4.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * Same flow as dianzan, but it posts only shallowCommentId to ApiUrl.isNotStar and sends the
     * reply to handler5.
     */
    public void quxiaodianzan(String str, int id) {
        Map<String, String> newValue = new ConcurrentSkipListMap<>();
        newValue.put("shallowCommentId", id + "");
        NetUtils.getInstance().postDataAsynToNet(str, ApiUrl.isNotStar, newValue, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = json;
                handler5.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * Asks Fresco to downsample the image to a 119dp square; both sides come from the same dp2px
     * call, so the argument order of ResizeOptions does not matter. Passing the view's current
     * controller as the old one lets Fresco reuse it when a recycled row is rebound. The
     * BaseControllerListener overrides nothing, so load events go unhandled.
     */
    public void showThumbNail(Uri uri, SimpleDraweeView mImageView) {
        int height = ScreenUtils.dp2px(context, 119);
        int width = ScreenUtils.dp2px(context, 119);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(height, width))
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(mImageView.getController());
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>());
        mImageView.setController(controllerBuilder.build());
    }
}
