/*
 * Shows the profile data returned by ApiUrl.getMyInfo: counts, nickname, avatar, and two tabbed
 * pages in a ViewPager. A token read from SPUtils under "usertoken" gates the screen. With a
 * token, onCreateView starts an asynchronous fetch through get_myInfo and builds the pages;
 * without one, a layout that opens LoginActivity stays visible. NetUtils callbacks pass fetch
 * results as Messages to handler, which parses the JSON into MyInfoBean and fills the views, or
 * shows a retry layout on failure. The retry button, two registered broadcasts and onHiddenChanged
 * all re-run the same fetch.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.bean.FileListBean;
import com.lanterix.qst.qianping.bean.MyInfoBean;
import com.lanterix.qst.qianping.bean.ShareListBean;
import com.lanterix.qst.qianping.mvp.View.activity.FensiActivity;
import com.lanterix.qst.qianping.mvp.View.activity.GuanZhuActivity;
import com.lanterix.qst.qianping.mvp.View.activity.LoginActivity;
import com.lanterix.qst.qianping.mvp.View.activity.PinglunActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SettingActivity;
import com.lanterix.qst.qianping.mvp.View.view.LoadingDialog;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class fragment_my extends Fragment {
    private TextView tx_fengxiang;
    private TextView tx_youhui;
    private View line_fengxiang;
    private View line_youhuiquan;
    private CoordinatorLayout coorlaout;
    /**
     * tv_menus and v_menus are parallel lists indexed by tab position: index 0 pairs tx_fengxiang
     * with line_fengxiang, and index 1 pairs tx_youhui with line_youhuiquan, matching the page
     * order in mFragments.
     */
    private ArrayList<TextView> tv_menus;
    private ArrayList<View> v_menus;
    private MyViewPagerAdapter myViewPagerAdapter;
    private ViewPager vp;
    private ArrayList<Fragment> mFragments;
    public static final String action = "qp.boradcast.gengxin";
    private ImageView my_setting;
    private Button btn_try;
    /**
     * These five TextViews are static, so all instances of the fragment share them and they point
     * at the views from the most recent onCreateView.
     */
    public static TextView my_guanzhu;
    public static TextView my_fensi;
    public static TextView my_pinglun;
    public static TextView my_huozan;
    public static TextView my_nickname;
    private ImageView my_touxiang;
    private LinearLayout state_lin;
    private LoadingDialog loadingDialog;
    private LinearLayout load_layout;
    public UpdateUIBroadcastReceiver broadcastReceiver2;
    /**
     * Appended to on each successful fetch, one URL per share entry.
     */
    private List<String> url_list = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's lifetime up to onDestroy; broadcastReceiver goes on the
        // activity and broadcastReceiver1 on the application context, and onDestroy must
        // unregister each on that same context, since unregistering on another context throws.
        IntentFilter intentFilter = new IntentFilter("qp.boradcast.myinfo");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        IntentFilter filter1=new IntentFilter("qp.boradcast.fabu");
        getActivity().getApplicationContext().registerReceiver(broadcastReceiver1,filter1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadingDialog=new LoadingDialog(getActivity(),"正在加载...",R.mipmap.ic_dialog_loading);
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        state_lin = (LinearLayout) view.findViewById(R.id.state_include);
        load_layout=(LinearLayout) view.findViewById(R.id.load_layout);
        // A non-empty stored token starts the fetch right away and hides load_layout; with no
        // token load_layout stays visible and, as set further down, opens LoginActivity on click.
        if(!SPUtils.get(getActivity(),"usertoken","").equals("")){
            String token = (String)SPUtils.get(getActivity(),"usertoken","");
            get_myInfo(token);
            load_layout.setVisibility(View.GONE);
        }
        vp = (ViewPager) view.findViewById(R.id.vp_my);
        tx_fengxiang = (TextView) view.findViewById(R.id.tx_fenxiang);
        tx_youhui = (TextView) view.findViewById(R.id.tx_youhui);
        tx_fengxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMenuSelector(0);
            }
        });
        tx_youhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMenuSelector(1);
            }
        });
        line_fengxiang = view.findViewById(R.id.line_fenxiang);
        line_youhuiquan = view.findViewById(R.id.line_youhuiquan);
        btn_try = view.findViewById(R.id.btn_try);
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read again at click time, so a token saved after the view was built
                // is used; on success handler hides state_lin again.
                get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""));
            }
        });
        my_setting = view.findViewById(R.id.my_setting);
        my_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Started through the activity, so the result for request code 21 goes to the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 21);
            }
        });
        my_guanzhu = (TextView) view.findViewById(R.id.my_guanzhu);
        my_fensi = (TextView) view.findViewById(R.id.my_fensi);
        my_pinglun = (TextView) view.findViewById(R.id.my_pinglun);
        my_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GuanZhuActivity.class);
                startActivity(intent);
            }
        });
        my_fensi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FensiActivity.class);
                startActivity(intent);
            }
        });
        my_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PinglunActivity.class);
                startActivity(intent);
            }
        });
        my_huozan = view.findViewById(R.id.my_huozan);
        my_touxiang = view.findViewById(R.id.my_touxiang);
        my_nickname = (TextView) view.findViewById(R.id.my_nickname);
        coorlaout = (CoordinatorLayout) view.findViewById(R.id.my_coor);
        // Kept hidden until handler gets a successful fetch, so the profile content never shows
        // with unfilled views.
        coorlaout.setVisibility(View.GONE);
        tv_menus = new ArrayList<>();
        v_menus = new ArrayList<>();
        tv_menus.add(tx_fengxiang);
        tv_menus.add(tx_youhui);
        v_menus.add(line_fengxiang);
        v_menus.add(line_youhuiquan);
        load_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(intent, 21);
            }
        });
        // the tab menus and the pager have to exist before the first tab is selected
        if(!SPUtils.get(getActivity(),"usertoken","").equals("")){
            initData();
        }
        // Without a stored token initData is skipped, so myViewPagerAdapter is still null here and
        // the pager gets no pages.
        vp.setAdapter(myViewPagerAdapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes; setMenuSelector then calls
                // setCurrentItem with the page that is already showing.
                setMenuSelector(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles "qp.boradcast.myinfo": only a non-empty "nickname" extra replaces the shown
            // name, and only a non-null "icon" extra is loaded into the avatar with Glide.
            if (!intent.getExtras().getString("nickname").equals("")) {
                my_nickname.setText(intent.getExtras().getString("nickname"));
            }
            if (intent.getExtras().getString("icon") != null) {
                Glide.with(getActivity()).load(intent.getExtras().getString("icon")).into(my_touxiang);
            }
        }
    };
    BroadcastReceiver broadcastReceiver1=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "qp.boradcast.fabu" broadcast triggers a full refetch with whatever token is
            // stored, refreshing counts such as the one on tx_fengxiang.
            get_myInfo((String) SPUtils.get(getActivity(),"usertoken",""));
        }
    };

    private void initData() {
        // Page order must match tv_menus and v_menus: FenXiangFragment at 0, YouHuiFragment at 1.
        // getChildFragmentManager nests the pages under this fragment.
        mFragments = new ArrayList<>();
        mFragments.add(new FenXiangFragment());
        mFragments.add(new YouHuiFragment());
        myViewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), mFragments);
        setMenuSelector(0);
    }

    /**
     * Position must be 0 or 1, the indices of tv_menus. For example, setMenuSelector(1) first
     * resets both tabs to colorPrimary with their lines hidden, then colors tx_youhui with
     * tx_select, shows line_youhuiquan and moves the pager to page 1.
     */
    private void setMenuSelector(int position) {
        reSetSelected();
        tv_menus.get(position).setTextColor(ContextCompat.getColor(getActivity(), R.color.tx_select));
        v_menus.get(position).setVisibility(View.VISIBLE);
        vp.setCurrentItem(position);
    }

    private void reSetSelected() {
        for (int i = 0; i < tv_menus.size(); i++) {
            tv_menus.get(i).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            v_menus.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Receives results from the callbacks in get_myInfo: what 1 carries the response body as a
     * String, and what 1000 marks a failure. Both branches touch views, so the callbacks hand
     * their work over here instead of changing views themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                state_lin.setVisibility(View.GONE);
                String result = (String) msg.obj;
                Log.e("js", result);
                // Gson maps the body onto MyInfoBean; the counts come from its result object and
                // are shown as plain numbers, so a qpCount of 5 makes tx_fengxiang read "作品 5".
                MyInfoBean myInfoBean = new Gson().fromJson(result, MyInfoBean.class);
                int pinglun_size = myInfoBean.getResult().getCommentCount();
                int fensi_size = myInfoBean.getResult().getStarCount();
                int guanzhu_size = myInfoBean.getResult().getFollowCount();
                int huozan_size = myInfoBean.getResult().getZanCount();
                int fabu_size=myInfoBean.getResult().getQpCount();
                my_pinglun.setText(String.valueOf(pinglun_size));
                my_fensi.setText(String.valueOf(fensi_size));
                my_guanzhu.setText(String.valueOf(guanzhu_size));
                my_huozan.setText(String.valueOf(huozan_size));
                tx_fengxiang.setText("作品 "+String.valueOf(fabu_size));
                my_nickname.setText(myInfoBean.getResult().getUserInfo().getNickname());
                Log.e("userinfosize",""+myInfoBean.getResult().getShareList().size());
                // Takes only the first entry of each share's file list, so a share list of 3 adds
                // 3 URLs to url_list.
                for(int i=0;i<myInfoBean.getResult().getShareList().size();i++){
                    url_list.add(((FileListBean) ((ShareListBean) myInfoBean.getResult().getShareList().get(i))
                            .getFileList().get(0)).getUrl());
                }
                Log.e("url_listsize",""+url_list.size());
                // A null icon falls back to the bundled moren_icon; Glide is used only while
                // getActivity is non-null, that is, while the fragment is attached.
                if (myInfoBean.getResult().getUserInfo().getIcon() == null) {
                    my_touxiang.setImageResource(R.mipmap.moren_icon);
                } else if (getActivity() != null) {
                    Glide.with(getActivity()).load(myInfoBean.getResult().getUserInfo().getIcon())
                            .into(my_touxiang);
                }
                coorlaout.setVisibility(View.VISIBLE);
            }
            if(msg.what==1000){
                // Failure shows state_lin, whose btn_try reruns the fetch; the toast is skipped
                // once the fragment is detached.
                state_lin.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(),"网络连接超时请重试",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void get_myInfo(String token) {
        NetUtils.getInstance().getDataAsynFromNet(token, ApiUrl.getMyInfo, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here into a String and sent as
                // message.obj; what 1 routes it to the success branch of handler.
                String result = response.body().string();
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                // A failure carries no body, only what 1000.
                Message message=new Message();
                message.what=1000;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered on the same context it was registered with in onCreate.
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().getApplicationContext().unregisterReceiver(broadcastReceiver1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again and a token exists, the profile is fetched anew,
        // so counts changed elsewhere appear without rebuilding the view.
        if(!hidden){
            if(!SPUtils.get(getActivity(),"usertoken","").equals("")){
                get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""));
            }
        }
    }

    /**
     * Refetches the profile with the stored token on any broadcast it receives, as
     * broadcastReceiver1 does.
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            get_myInfo((String) SPUtils.get(getActivity(), "usertoken", ""));
        }
    }
}
