/*
 * Renders a list of comments, picking a plain row or a row with nested replies from each item's
 * getHaveSon value. Tapping a row opens a bottom PopupWindow for writing a reply. The popup dims
 * the host window, raises the soft keyboard and sends the text through send_zipinglun. handler3
 * receives that result, shows a toast and closes the loading dialog, and on code "100" also closes
 * the popup. A nested row's label fetches more replies with LoadMore_Comment, whose response
 * reaches the row through the handler field that the same click sets just before the request.
 * setData must supply the comments, since the list starts empty.
 */
package com.lanterix.qst.qianping.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.bean.BaseBean;
import com.lanterix.qst.qianping.bean.CommentListBean;
import com.lanterix.qst.qianping.bean.CommentSonListBean;
import com.lanterix.qst.qianping.bean.LoadMoreSCBean;
import com.lanterix.qst.qianping.mvp.View.activity.OtherInfoActivity;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.mvp.View.view.MyEditText;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.lanterix.qst.qianping.utils.SoftKeyBoardListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 千评详情页里的recycleview内嵌的adapter
 */

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CommentListBean> list = new ArrayList<>();
    /**
     * Host window whose alpha showPopupComment lowers to 0.4 while the popup is open; the popup's
     * dismiss listener sets it back to 1.0.
     */
    private Window window;
    /**
     * Anchor view the reply popup is shown against, at the bottom.
     */
    private View view;
    /**
     * Used only to register the soft keyboard listener in onCreateViewHolder.
     */
    private Activity activity;
    private int heigh;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Each expand click replaces this handler, and the click then calls LoadMore_Comment. The
     * response of that request goes to whatever handler this field holds when it arrives.
     */
    private Handler handler;
    private LoadingDialog loadingDialog;
    private TextView tv_loadmore;
    private View footView;
    private boolean First_load_more = true;
    /**
     * Static, so all adapter instances share the one reply popup. The edit text's cancel callback
     * sets it to null. Other dismiss paths leave the dismissed window here.
     */
    public static PopupWindow popupWindow;

    /**
     * window and view serve showPopupComment, and activity serves the keyboard listener. Nothing
     * here loads data; setData does that.
     */
    public ItemAdapter(Context context, Window window, Activity activity, View view) {
        this.context = context;
        this.window = window;
        this.activity = activity;
        this.view = view;
    }

    //千评评论分为有回复和没有回复
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is made with the first holder. The send button and handler3 use that one dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "正在发表评论..", R.mipmap.ic_dialog_loading);
        }
        // viewType is the item's getHaveSon value from getItemViewType: 0 inflates the plain
        // layout, and any other value inflates the layout with a nested reply list.
        if (viewType == 0) {
            // Registered again for each created holder. Hiding the keyboard dismisses the popup,
            // and the popup's dismiss listener then restores the window alpha.
            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {

                }

                @Override
                public void keyBoardHide(int height) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            return new SingleComment_ViewHolder(LayoutInflater.from(context).inflate(R.layout.singlecomm_layout, parent, false));
        } else {
            // The same keyboard behaviour as the plain branch, so the popup closes with the
            // keyboard whichever row type was created last.
            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {

                }

                @Override
                public void keyBoardHide(int height) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            return new DoubleComment_ViewHolder(LayoutInflater.from(context).inflate(R.layout.doublecomm_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The branch follows the holder's class, which onCreateViewHolder chose from the view
        // type.
        if (holder instanceof SingleComment_ViewHolder) {
            ((SingleComment_ViewHolder) holder).single_tv_name.setText(list.get(position).getNickname());
            ((SingleComment_ViewHolder) holder).single_tv_comment.setText(list.get(position).getContent());
            ((SingleComment_ViewHolder) holder).single_tv_time.setText(stampToDate(list.get(position).getCreatedAt() * 1000L));
            //发表评论
            ((SingleComment_ViewHolder) holder).single_rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As for a comment with replies, a guest gets a toast instead of the popup.
                    if (!SPUtils.get(context, "usertoken", "").equals("")) {
                        // The row's own id becomes parentsId, its author becomes the reply target,
                        // and its nickname fills the input hint.
                        showPopupComment(list.get(position).getShallowCommentId(), list.get(position).getId(), list.get(position).getUserId(), list.get(position).getNickname());
                    } else {
                        Toast.makeText(context, "请先登陆后，即可评论哦！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //头像
            Uri uri = Uri.parse(list.get(position).getIcon());
            ((SingleComment_ViewHolder) holder).single_im_touxiang.setImageURI(uri);
            ((SingleComment_ViewHolder) holder).single_im_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the author's profile and passes the user id under the "userid" extra.
                    Intent intent = new Intent(context, OtherInfoActivity.class);
                    intent.putExtra("userid", list.get(position).getUserId());
                    context.startActivity(intent);
                }
            });
        } else {
            //有二级评论
            List<CommentSonListBean> cs_list = new ArrayList<>();
            ((DoubleComment_ViewHolder) holder).double_tv_name.setText(list.get(position).getNickname());
            ((DoubleComment_ViewHolder) holder).double_tv_comment.setText(list.get(position).getContent());
            ((DoubleComment_ViewHolder) holder).double_tv_time.setText(stampToDate(list.get(position).getCreatedAt() * 1000L));
            ((DoubleComment_ViewHolder) holder).load_more.setText("共" + list.get(position).getSonCount() + "条回复");
            Uri uri = Uri.parse(list.get(position).getIcon());
            ((DoubleComment_ViewHolder) holder).double_im_touxiang.setImageURI(uri);
            // Copies the embedded replies into a fresh list for the nested adapter. getSonList
            // must not be null here.
            for (int i = 0; i < list.get(position).getSonList().size(); i++) {

                cs_list.add(list.get(position).getSonList().get(i));
            }
            // A new nested adapter is built on every bind, so a rebound row starts again from its
            // embedded replies.
            final SonListAdapter sonListAdapter = new SonListAdapter(context, cs_list);
            ((DoubleComment_ViewHolder) holder).double_celist.setAdapter(sonListAdapter);
            // Final copies let the click listener and the handler it creates reach this row's
            // nested list and label.
            final RecyclerView recy = ((DoubleComment_ViewHolder) holder).double_celist;
            final TextView tv = ((DoubleComment_ViewHolder) holder).load_more;
            // Each row keeps its own count of shown replies, so expanding one row leaves the
            // others collapsed.
            final int[] rowCount = {1};
            //发表评论
            ((DoubleComment_ViewHolder) holder).double_rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty stored token means no user is logged in.
                    String usertoken= (String) SPUtils.get(context,"usertoken","");
                if(!usertoken.equals("")){
                    showPopupComment(list.get(position).getShallowCommentId(), list.get(position).getId(), list.get(position).getUserId(), list.get(position).getNickname());
                }else{
                    Toast.makeText(context, "请先登陆后，即可评论哦！", Toast.LENGTH_SHORT).show();
                }
                }
            });
            //加载更多二级评论
            ((DoubleComment_ViewHolder) holder).load_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click starts a new list holding only the row's first embedded reply.
                    // getSonList must therefore hold at least one item, or get(0) throws.
                    final List<CommentSonListBean> cs_more_list = new ArrayList<>();
                    cs_more_list.add(list.get(position).getSonList().get(0));

                    // A count of 1 means the row is collapsed, so the click fetches replies. Any
                    // other count means the row is expanded, so the click collapses it.
                    if (rowCount[0] == 1) {
                        // The new handler closes over this row's list, nested RecyclerView and
                        // label, so the response fills the row that was tapped.
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The value 1 is the message code that LoadMore_Comment sets on
                                // success.
                                if (msg.what == 1) {
                                    String json = (String) msg.obj;
                                    LoadMoreSCBean loadMoreSCBean = new Gson().fromJson(json, LoadMoreSCBean.class);
                                    // One first reply plus 4 fetched results gives an expanded
                                    // list of 5, and rowCount becomes 5.
                                    for (int i = 0; i < loadMoreSCBean.getResult().size(); i++) {
                                        cs_more_list.add(loadMoreSCBean.getResult().get(i));
                                    }
                                    // A new adapter replaces the old one, and setItemCount is
                                    // given the full size so every reply shows.
                                    SonListAdapter sonList = new SonListAdapter(context, cs_more_list);
                                    Log.e("cs_more_list", cs_more_list.toString() + "|||size:" + cs_more_list.size());
                                    recy.setAdapter(sonList);
                                    sonList.setItemCount(cs_more_list.size());
                                    tv.setText("收起所有评论");
                                    // If the fetch returns no results the size stays 1. The row
                                    // then still counts as collapsed, and the next tap fetches
                                    // again.
                                    rowCount[0] = cs_more_list.size();
                                }

                            }
                        };
                        // Requests the replies of this row by its id, sending the stored token.
                        LoadMore_Comment((String) SPUtils.get(context, "usertoken", ""), list.get(position).getId());

                    } else {

                        // Collapsing shows an adapter over just the first reply, limited to one
                        // item, with no network call.
                        SonListAdapter sonList = new SonListAdapter(context, cs_more_list);
                        Log.e("cs_more_list", cs_more_list.toString() + "|||size:" + cs_more_list.size());
                        recy.setAdapter(sonList);
                        sonList.setItemCount(1);
                        tv.setText("展开所有评论");
                        // Resetting to 1 makes the next tap fetch again rather than reuse earlier
                        // results.
                        rowCount[0] = 1;
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type returned here is the viewType that onCreateViewHolder receives.
        return list.get(position).getHaveSon();
    }

    private class SingleComment_ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView single_im_touxiang;
        private TextView single_tv_name, single_tv_comment, single_tv_time;
        private RelativeLayout single_rela;

        public SingleComment_ViewHolder(View itemView) {
            super(itemView);
            single_im_touxiang = (SimpleDraweeView) itemView.findViewById(R.id.single_im_touxiang);
            single_tv_name = (TextView) itemView.findViewById(R.id.single_tv_name);
            single_tv_comment = (TextView) itemView.findViewById(R.id.single_tv_comment);
            single_tv_time = (TextView) itemView.findViewById(R.id.single_tv_time);
            single_rela = (RelativeLayout) itemView.findViewById(R.id.single_rela);
        }
    }


    private class DoubleComment_ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView double_im_touxiang;
        private TextView double_tv_name, double_tv_comment, double_tv_time, load_more;
        private RecyclerView double_celist;
        private RelativeLayout double_rela;

        public DoubleComment_ViewHolder(View itemView) {
            super(itemView);
            double_im_touxiang = (SimpleDraweeView) itemView.findViewById(R.id.double_im_touxiang);
            double_tv_name = (TextView) itemView.findViewById(R.id.double_tv_name);
            double_tv_comment = (TextView) itemView.findViewById(R.id.double_tv_comment);
            double_tv_time = (TextView) itemView.findViewById(R.id.double_tv_time);
            double_celist = (RecyclerView) itemView.findViewById(R.id.double_list);
            load_more = (TextView) itemView.findViewById(R.id.tv_loadmore);
            double_rela = (RelativeLayout) itemView.findViewById(R.id.double_rela);
            // Each nested list gets its layout manager once, when the holder is created, and keeps
            // it across binds.
            double_celist.setLayoutManager(new ViewPagerLayoutManager(context, 1));
        }
    }

    /**
     * Replaces the list reference without notifying the adapter, so rows change only after a
     * notify call made elsewhere.
     */
    public void setData(List<CommentListBean> data) {
        this.list = data;
    }


    /**
     * Takes milliseconds and formats them with the device's default time zone in 24-hour form. For
     * example, 0 gives 1970-01-01 00:00:00 where the zone is UTC. A new formatter is made per
     * call.
     */
    public static String stampToDate(long l) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(l);
        res = simpleDateFormat.format(date);
        return res;
    }

    //加载更多二级评论的网络请求
    public void LoadMore_Comment(String token, int Const_id) {
        // GET request to the reply URL with the comment id appended, for example id 42 appended as
        // "42".
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getqpSonComment + Const_id, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                Log.d("onSuccess", "请求成功");
                // The body is read on the network callback thread and passed to the main-thread
                // handler as a message with code 1.
                String data = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * 发表二级评论的弹窗
     */

    @SuppressLint("WrongConstant")
    private void showPopupComment(final int shallowCommentId, final int parentsId, final int userId, String name) {
        View contentView;
        contentView = LayoutInflater.from(context).inflate(R.layout.pinglun_commit, null);
        contentView.bringToFront();
        final MyEditText inputComment = (MyEditText) contentView.findViewById(R.id.et_pinglun_item);
        // The hint names the person being replied to, for example "@ Tom".
        inputComment.setHint("@ " + name);
        // Cancelling from the edit text dismisses the popup and also clears the static field.
        inputComment.setOnCancelDialogImp(new MyEditText.OnCancelDialogImp() {
            @Override
            public void onCancelDialog() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        Button btn_comment = (Button) contentView.findViewById(R.id.btn_comment_commit);


        // The final true makes the popup focusable, so the edit text can take keyboard input.
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // This drawable is the background at show time; after showing, a transparent ColorDrawable
        // replaces it.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pinglun_commit_shape));

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each call sets the whole mode, so this second call replaces the first and only
        // ADJUST_RESIZE is in effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        ColorDrawable cd = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(cd);
        // Dims the host window to 40% while the popup is open.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.4f;
        window.setAttributes(lp);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.update();
        // Raises the keyboard so the user can type at once.
        popupInputMethodWindow();

        // Set after showing. Every dismiss path, including keyboard hide, a cancel and a
        // successful send, restores full window alpha.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭二级评论后activity背景的恢复清晰
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);

            }
        });


        // Shows the loading dialog and sends the current text as it is. handler3 later closes the
        // dialog.
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                send_zipinglun((String) SPUtils.get(context, "usertoken", ""), inputComment.getText().toString(), parentsId, shallowCommentId, userId);
            }
        });

    }

    /**
     * toggleSoftInput flips the keyboard state: it shows the keyboard if hidden and hides it if
     * shown. The call runs on a new background thread.
     */
    private void popupInputMethodWindow() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }.start();
    }

    /**
     * 发表二级评论请求，（是shallowCommentId！！而非Id）
     */

    public void send_zipinglun(String token, String content, int parentsId, int shallowcommentId, int toUserId) {
        // The sorted map keeps the keys in alphabetical order: content, parentsId,
        // shallowCommentId, toUserId.
        Map<String, String> map = new ConcurrentSkipListMap<>();
        map.put("content", content);
        map.put("parentsId", "" + parentsId);
        map.put("shallowCommentId", "" + shallowcommentId);
        map.put("toUserId", "" + toUserId);
        // Posts the reply with the stored token. Success sends the body with code 2, and failure
        // sends an empty message with code 3.
        NetUtils.getInstance().postDataAsynToNet(token, ApiUrl.sendSonComment, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = data;
                handler3.sendMessage(msg);
            }

            @Override
            public void failed(Call call, IOException e) {
                handler3.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Made when the adapter is constructed, so it is bound to the Looper of the thread that builds
     * the adapter.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //根据handler不同的标识解析不同的响应
            if (msg.what == 2) {
                String data = (String) msg.obj;
                Log.e("js", data);
                Gson gson = new Gson();
                // The body is parsed as BaseBean, and only its code is checked.
                BaseBean baseBean = gson.fromJson(data, BaseBean.class);
                // Only code "100" closes the popup. Closing the popup also restores the window
                // alpha. Any other code, or a failed request (what 3), closes only the loading
                // dialog and leaves the popup open for another try.
                if (baseBean.getCode().equals("100")) {
                    Toast.makeText(context, "发表评论成功", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    if (popupWindow != null) {
                        // Dismissing here also runs the dismiss listener, which restores the
                        // window alpha.
                        popupWindow.dismiss();
                    }

                } else {
                    Toast.makeText(context, "发表失败请重试", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } else if (msg.what == 3) {
                Toast.makeText(context, "发表失败请重试", Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        }
    };
}
