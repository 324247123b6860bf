/*
 * Shows the comments for the item whose id comes in the "showid" argument, ten per page, in a
 * bottom sheet three quarters of the screen tall, and lets a user with a saved token post a new
 * one. send fetches page 1 and getMorePl fetches later pages. Both queue OkHttp calls and hand the
 * JSON to handler, which appends it to list and updates the adapter and the count label. The write
 * button opens a PopupWindow whose commit button calls send_pinglun, and that response reaches
 * handler3 as a what=2 Message. list, pinglun_count and is_pinglun_request live on the fragment,
 * so a recreated view reuses them without a new request.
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
import com.lanterix.qst.qianping.adapter.NVideoImageAdapter;
import com.lanterix.qst.qianping.adapter.VideoImageAdapter;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.CommentBean;
import com.lanterix.qst.qianping.bean.CommentListBean;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.FixHeightBottomSheetDialog;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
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

/**
 * <p>A fragment that shows a list of comments as a modal bottom sheet.</p>
 */
public class ItemListDialogFragment extends BottomSheetDialogFragment {

    private LRecyclerView recy;
    private List<CommentListBean> list=new ArrayList<>();
    private ItemAdapter itemAdapter;
    private PopupWindow popupWindow;//发表评论的弹框
    private View view;
    private TextView tx_pingluncount;
    private String pinglun_count;
    /**
     * True until the first successful comment response; after that, onViewCreated restores from
     * list and pinglun_count instead of calling send.
     */
    private boolean is_pinglun_request=true;
    private Context context;
    /**
     * Page number and last-page flag from the most recent response; load-more asks for pageNum +
     * 1.
     */
    private int pageNum;
    private boolean isLastPage;
    private ImageView im_close;
    private int id;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FixHeightBottomSheetDialog dialog = new FixHeightBottomSheetDialog(getContext());
        // Captured before onCreateView runs, then used later by the write button, send_pinglun and
        // the toasts in handler3.
        context=getActivity();

        return dialog;
    }






    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the dialog window's background; onActivityCreated does the same for the sheet's
        // container, so only the inflated layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view = inflater.inflate(R.layout.fragment_item_list_dialog, null, false);
        // The height uses integer division before multiplying: a 1920-pixel screen gives 480 * 3 =
        // 1440, and a 1922-pixel screen also gives 1440.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (ScreenUtils.getScreenHeight(getActivity())/4 )*3);
        view.setLayoutParams(param);

        return view;
    }


    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        recy=view.findViewById(R.id.main_pinglun_recy);
        tx_pingluncount=view.findViewById(R.id.tv_pinglun_count);
        Button btn_pinglun=view.findViewById(R.id.pinglun_btn);//写评论
        btn_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SPUtils returns the "" default when no token is saved, and that is treated as
                // logged out.
                if (SPUtils.get(ItemListDialogFragment.this.context, "usertoken", "").equals("")) {//未登录就弹出
                    LoginPopUtils loginPopUtils = new LoginPopUtils("您还未登录暂时不能发布评论", ItemListDialogFragment.this.context, getActivity().getWindow(), getActivity());
                    loginPopUtils.ShowPopWindow();
                } else {//已登陆
                    // showid is both the thread id used for fetching and the id the new comment is
                    // posted under, and userid becomes toUserId; both are read from getArguments,
                    // so the fragment must be created with those arguments.
                    showPopupComment(getArguments().getInt("showid"), getArguments().getInt("userid"));//发送评论

                }
            }
        });

        im_close=view.findViewById(R.id.im_close);
        im_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);

        linearLayoutManager.setStackFromEnd(false);
        recy.setLayoutManager(linearLayoutManager);
        // The adapter gets this fragment's root view as well as the activity and its window.
        itemAdapter=new ItemAdapter(getActivity(),getActivity().getWindow(),getActivity(),view);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(itemAdapter);
         recy.setAdapter(lRecyclerViewAdapter);
        // Only load-more is active and there is no pull-to-refresh, so the list only grows while
        // the sheet is open.
        recy.setPullRefreshEnabled(false);
        recy.setLoadMoreEnabled(true);
        recy.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(isLastPage){
                    recy.setNoMore(true);
                }else {
                    getMorePl(pageNum + 1, 10);

                }

            }
        });
        // On first display this fetches page 1; on a recreated view it reloads the adapter from
        // fields filled by earlier responses, with no network call.
        if (is_pinglun_request) {
            send();
        } else {
            itemAdapter.setData(list);
            tx_pingluncount.setText(pinglun_count);
            recy.setAdapter(lRecyclerViewAdapter);
            itemAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Requests page 1 with size 10 for the showid thread, sending the saved token as Authorization
     * plus two fixed headers, and builds a new OkHttpClient for each call. Only a successful
     * response with a body is passed on; any other body is closed to release its resources, and a
     * network failure is only logged.
     */
    private void send() {
        OkHttpClient client = new OkHttpClient();
        Log.e("ItemListDialogFragment",""+NVideoImageAdapter.qianpingIdBean.getId());
                Request request = new Request.Builder().addHeader("Authorization", (String) SPUtils.get(getActivity(), "usertoken", "")).addHeader("X-Requested-With", "XMLHttpRequest").addHeader("loginType", "QianPing").url(ApiUrl.getqpComment + "pageNum=" + 1 + "&pageSize=" + 10 + "&shallowCommentId=" + getArguments().getInt("showid")).build();
        Log.e("NewPL",request.toString());
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure( Call call,  IOException e) {
                        Log.d("onFailure", "请求失败");
                    }

                    @Override
                    public void onResponse( Call call,  Response response) throws IOException {

                        if (response.body() != null && response.isSuccessful()) {
                            Log.d("onSuccess", "请求成功");
                            String json = response.body().string();

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = json;
                            handler.sendMessage(msg);
                            // Set on the callback thread after the message is posted; from then on
                            // a new view skips the fetch.
                            is_pinglun_request=false;

                        } else if (response.body() != null) {
                            response.body().close();
                        }
                    }
                });

    }
    /**
     * Same request as send but with the given page and size, used by load-more; for example, after
     * page 2 pageNum is 2 and this asks for page 3 with size 10.
     */
    private void getMorePl(final int page, int pagesize) {
        OkHttpClient client = new OkHttpClient();
        Log.e("ItemListDialogFragment",""+VideoImageAdapter.qianpingIdBean.getId());

        Request request = new Request.Builder().addHeader("Authorization", (String) SPUtils.get(getActivity(), "usertoken", "")).addHeader("X-Requested-With", "XMLHttpRequest").addHeader("loginType", "QianPing").url(ApiUrl.getqpComment + "pageNum=" + page + "&pageSize=" + pagesize + "&shallowCommentId=" + getArguments().getInt("showid")).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onFailure", "请求失败");
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {


                if (response.body() != null && response.isSuccessful()) {
                    Log.d("onSuccess", "请求成功");

                    String json = response.body().string();


                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = json;
                    handler.sendMessage(msg);
                    is_pinglun_request=false;


                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }
    /**
     * Handles every comment response on the looper of the thread that built the fragment. Each
     * page's comments are appended to list, so list holds all pages loaded so far and setData
     * always receives all of it. The count label uses the server's total, not list's size: a total
     * of 37 shows "37条评论".
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){

                String jsonfans=(String) msg.obj;
                CommentBean commentBean= new Gson().fromJson(jsonfans,CommentBean.class);

                for(int i=0;i<commentBean.getResult().getList().size();i++){
                    list.add(commentBean.getResult().getList().get(i));//解决加载更多与刷新
                }
                pageNum = commentBean.getResult().getPageNum();
                isLastPage = commentBean.getResult().isLastPage();
                itemAdapter.setData(list);
                itemAdapter.notifyDataSetChanged();

                pinglun_count=""+commentBean.getResult().getTotal()+"条评论";
                tx_pingluncount.setText(pinglun_count);
                // refreshComplete ends the load-more state only after pages beyond the first,
                // since page 1 comes from send and not from load-more.
                if (pageNum > 1) {
                    recy.refreshComplete(10);
                }
                Log.e("ItemListDialogFragment",jsonfans);

            }

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 修改背景色
        View view = getView();
        if (view != null) {
            View parent = (View) view.getParent();
            if (parent != null) {
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }



    /**
     * Builds and shows the comment input popup at the bottom of the sheet's view, dims the
     * activity window while it is open, and wires the commit button to send_pinglun with the given
     * thread id and recipient id.
     */
    @SuppressLint("WrongConstant")
    private void showPopupComment(int id, int userid) {

        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.pinglun_commit, null);

        final MyEditText inputComment = view1.findViewById(R.id.et_pinglun_item);

        inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {
            @Override
            public void onCancelDialog() {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                    // Clearing the field lets handler3 skip dismissing a popup that is already
                    // gone.
                    popupWindow=null;
                }
            }
        });

        Button btnCommit = view1.findViewById(R.id.btn_comment_commit);//回复键
        // The final true makes the popup focusable so the edit text can take keyboard input.
        popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss

                return false;

            }

        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pinglun_commit_shape));
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // setSoftInputMode keeps a single value, so this ADJUST_RESIZE call replaces the previous
        // one and is the mode in effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(this.view, Gravity.BOTTOM, 0, 0);

        // After the popup is shown, its background is replaced with a fully transparent
        // ColorDrawable; update() below re-applies the popup's current settings to the window
        // already on screen.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity; the dismiss listener set below sets it
        // back to 1, so every dismiss undoes the dimming.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        popupWindow.update();
        popupInputMethodWindow();

        //消失屏幕变亮度变亮
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        //监听点击回复
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    send_pinglun((String) SPUtils.get(context, "usertoken", ""), inputComment.getText().toString(), id, userid);
            }
        });


    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so this
     * opens it only when it is closed; it runs on a new thread that calls getActivity.
     */
    private void popupInputMethodWindow() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }.start();
    }
    /**
     * Handles send_pinglun's response: code "100" means success, which shows a toast and dismisses
     * the popup, restoring the window alpha. Any other code keeps the popup open with the typed
     * text for another try.
     */
    Handler handler3=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 2) {

                String json = (String) msg.obj;
                Log.e("js", json);
                BaseBean w = new Gson().fromJson(json, BaseBean.class);
                if (w.getCode().equals("100")) {

                    Toast.makeText(context, "发表评论成功", Toast.LENGTH_SHORT).show();
                    if(popupWindow!=null){
                        popupWindow.dismiss();
                    }
                } else {
                    Toast.makeText(context, "发表失败请重试", Toast.LENGTH_SHORT).show();

                }
            }
        }
    };
    public void send_pinglun(String token, String text, int id, int touserid) {

        // A skip-list map keeps its keys sorted, so the fields come out as content,
        // shallowCommentId, toUserId, and it refuses null keys and values.
        Map<String, String> map = new ConcurrentSkipListMap<>();

        map.put("content", text);
        map.put("shallowCommentId", "" + id);
        map.put("toUserId", "" + touserid);


        // The token goes to NetUtils separately from the form map; a failed call posts nothing, so
        // no toast appears and the popup stays open.
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.sendComment, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String loginfo = response.body().string();

                Message msg = new Message();
                msg.what = 2;
                msg.obj = loginfo;
                handler3.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }
}
