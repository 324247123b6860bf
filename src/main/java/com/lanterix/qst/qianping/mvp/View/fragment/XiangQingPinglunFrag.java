/*
 * Shows the comment list for the current detail item in a bottom sheet three quarters of the
 * screen tall, and posts new comments. send loads page 1 and getMorePl loads later pages, and both
 * hand the JSON to handler. That handler appends each page to list and updates pageNum, isLastPage
 * and the count text that the load-more listener checks. The comment button opens an input popup
 * over a dimmed activity window. send_pinglun posts the comment, and handler3 reports the result
 * with a toast. After the first successful load, is_pinglun_request stays false, so a recreated
 * view reuses the stored list and count instead of fetching again.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.ItemAdapter;
import com.lanterix.qst.qianping.adapter.VideoImageAdapter;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.CommentBean;
import com.lanterix.qst.qianping.bean.CommentListBean;
import com.lanterix.qst.qianping.mvp.View.activity.XiangQingActivity;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.FixHeightBottomSheetDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.ScreenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XiangQingPinglunFrag extends BottomSheetDialogFragment {
    /**
     * Stored in onCreateDialog and later used for toasts and for the token lookup in send_pinglun.
     */
    private Context context;

    private LRecyclerView recy;
    private View view;
    private android.widget.PopupWindow popupWindow;
    /**
     * Every loaded page is added here, and the list is passed to itemAdapter again after each
     * page.
     */
    private List<CommentListBean> list;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ItemAdapter itemAdapter;
    private TextView tx_pingluncount;
    private ImageView im_close;
    private String pinglun_count;
    /**
     * Set to false once a comment response succeeds, so onViewCreated shows the stored list
     * instead of requesting page 1 again.
     */
    private boolean is_pinglun_request = true;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // The host activity is kept as the context for work that runs after the dialog is built.
        Dialog dialog = new FixHeightBottomSheetDialog(getContext());
        context = getActivity();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //获取布局
        view = inflater.inflate(R.layout.fragment_item_list_dialog, null, false);
        // The height is worked out in integers; for example, a screen height of 1920 gives 1920 /
        // 4 * 3 = 1440 pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, ScreenUtils.getScreenHeight(getActivity()) / 4 * 3));
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        recy = view.findViewById(R.id.main_pinglun_recy);

        //关闭界面
        im_close = view.findViewById(R.id.im_close);
        im_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiangQingPinglunFrag.this.dismiss();
            }
        });

        //评论数量
        tx_pingluncount = view.findViewById(R.id.tv_pinglun_count);

        Button btn_pinglun = view.findViewById(R.id.pinglun_btn);
        btn_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item id and user id come from the fragment arguments and are passed on to
                // send_pinglun through the popup's submit button.
                showPopupComment(getArguments().getInt("showid"), getArguments().getInt("userid"));
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setStackFromEnd(false);
        recy.setLayoutManager(linearLayoutManager);
        //设置评论列表adapter
        itemAdapter = new ItemAdapter(getActivity(), getActivity().getWindow(), getActivity(), view);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(itemAdapter);
        recy.setAdapter(lRecyclerViewAdapter);

        // 设置上拉加载更多
        recy.setLoadMoreEnabled(true);
        recy.setPullRefreshEnabled(false);
        recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // isLastPage and pageNum are only set by handler, so they describe the most recent
                // page that was received.
                if (isLastPage) {
                    recy.setNoMore(true);
                } else {
                    // Asks for the page after the last one received, ten comments at a time,
                    // matching the page size that send uses.
                    getMorePl(pageNum + 1, 10);
                }
            }
        });

        //对评论list初始化

        if (is_pinglun_request) {
            send();
        } else {
            // Reuses the comments and count text kept on the fragment from earlier loads.
            itemAdapter.setData(list);
            tx_pingluncount.setText(pinglun_count);
            recy.setAdapter(lRecyclerViewAdapter);
            itemAdapter.notifyDataSetChanged();
        }

    }


    private void send() {
        // Builds page 1 with the same headers and URL form as getMorePl; the comment target is the
        // id from XiangQingActivity.qianpingIdBean.
        OkHttpClient okHttpClient = new OkHttpClient();
        Log.e("ItemListDialogFragment", "" + VideoImageAdapter.qianpingIdBean.getId());

        final Request request = new Request.Builder()
                .addHeader("Authorization", (String) SPUtils.get(getActivity(), "usertoken", ""))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.getqpComment + "pageNum=1&pageSize=10&shallowCommentId=" + XiangQingActivity.qianpingIdBean.getId())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On success the JSON goes to the handler as message 1; otherwise the body is
                // closed and nothing else happens, so no error is shown to the user.
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    String json_bills = response.body().string();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = json_bills;
                    handler.sendMessage(message);
                    is_pinglun_request = false;
                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Runs on the thread that created the fragment, so it can touch the views that the OkHttp
     * callbacks are not allowed to change.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String msgStr = (String) msg.obj;
                    Gson gson = new Gson();

                    // Each page is appended to the comments already shown.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    CommentBean commentBean = gson.fromJson(msgStr, CommentBean.class);
                    // Appends rather than replaces, so page 2 adds to page 1; a repeated response
                    // for the same page would add its comments twice.
                    for (int i = 0; i < commentBean.getResult().getList().size(); i++) {
                        list.add(commentBean.getResult().getList().get(i));
                    }
                    pageNum = commentBean.getResult().getPageNum();
                    isLastPage = commentBean.getResult().isLastPage();
                    itemAdapter.setData(list);
                    itemAdapter.notifyDataSetChanged();

                    // The header shows the server's total count, not the number loaded so far,
                    // followed by the fixed suffix.
                    pinglun_count = commentBean.getResult().getTotal() + "条评论";
                    tx_pingluncount.setText(pinglun_count);

                    // Only loads after the first page finish a load-more, so the first page never
                    // calls refreshComplete.
                    if (pageNum > 1) {
                        recy.refreshComplete(10);
                    }
                    Log.e("XiangQingPinglunFrag", msgStr);

                    break;
            }
        }
    };

    private int pageNum;
    private boolean isLastPage;

    /**
     * number is the page to fetch and NUMSIZE the page size; the response goes through the same
     * handler and message code as send.
     */
    private void getMorePl(int number, int NUMSIZE) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Log.e("ItemListDialogFragment", "" + VideoImageAdapter.qianpingIdBean.getId());

        final Request request = new Request.Builder()
                .addHeader("Authorization", (String) SPUtils.get(getActivity(), "usertoken", ""))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("loginType", "QianPing")
                .url(ApiUrl.getqpComment + "pageNum=" + number + "&pageSize=" + NUMSIZE + "&shallowCommentId=" + XiangQingActivity.qianpingIdBean.getId())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");
                    String json_bills = response.body().string();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = json_bills;
                    handler.sendMessage(message);
                    is_pinglun_request = false;
                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }


    /**
     * Handles only message 2 from send_pinglun; a response code of "100" counts as success and
     * closes the input popup.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    String msgStr = (String) msg.obj;
                    Log.e("js", msgStr);
                    if (new Gson().fromJson(msgStr, BaseBean.class).getCode().equals("100")) {
                        Toast.makeText(context, "发表评论成功", Toast.LENGTH_SHORT).show();
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    } else {
                        Toast.makeText(context, "发表失败请重试", Toast.LENGTH_SHORT).show();
                    }


                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the background of the view that holds the inflated layout, so only the layout's
        // own background shows.
        View view = getView();
        if (view != null) {
            View parent = (View) view.getParent();
            if (parent != null) {
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    //详情页评论
    @SuppressLint("WrongConstant")
    private void showPopupComment(final int id, final int userid) {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pinglun_commit, null);
        // The onCancelDialog callback from MyEditText closes the popup and clears the field, so
        // the next open builds a fresh popup.
        final MyEditText inputComment = contentView.findViewById(R.id.et_pinglun_item);
        //内部软键盘退出
        inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {

            @Override
            public void onCancelDialog() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        Button commitComment = contentView.findViewById(R.id.btn_comment_commit);
        // Full width (-1) and wrap-content height (-2), focusable so the text field can take
        // keyboard input.
        popupWindow = new android.widget.PopupWindow(contentView, -1, -2, true);
        popupWindow.setTouchable(true);


        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to the popup's normal handling.
                return false;
            }
        });

        //设置这三个属性才可以让键盘覆盖在popupwindow上面
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pinglun_commit_shape));
        //扩大布局的两种常用方法
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the sheet's root view at the bottom edge.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the popup is open; the dismiss
        // listener sets it back to 1.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Applies the animation style and the changes made after showAtLocation to the popup that
        // is already showing.
        popupWindow.update();


        popupInputMethodWindow();


        popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);

            }
        });

        commitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at tap time and sends it as given, with no check for empty input.
                send_pinglun((String) SPUtils.get(context, "usertoken", ""), inputComment.getText().toString(), id, userid);
            }
        });


    }

    //强制在输入框属开软键盘
    private void popupInputMethodWindow() {
        // toggleSoftInput flips the keyboard state, so it opens the keyboard when the keyboard was
        // hidden; it runs on a new thread each time the popup opens.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        };
        thread.start();

    }


    public void send_pinglun(String usertoken, String message, int id, int toUserId) {
        // A ConcurrentSkipListMap keeps the form fields sorted by key.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("content", message);
        map.put("shallowCommentId", id + "");
        map.put("toUserId", toUserId + "");

        NetUtils.getInstance().postDataAsynToNet(usertoken, ApiUrl.sendComment, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The raw reply goes to handler3, which parses its code on the main thread;
                // failures are ignored, so the popup stays open and no toast appears.
                String sendpinglun = response.body().string();
                Message message = new Message();
                message.what = 2;
                message.obj = sendpinglun;
                handler3.sendMessage(message);


            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }


}
