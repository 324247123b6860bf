/*
 * Runs a three-page home screen: a ViewPager holds a CheapFragmentNew page (index 0), a
 * TuijianFragment page (index 1) and a FujinFragment page (index 2), with three top text tabs that
 * switch pages. Tab taps and page swipes both go through setMenuSelector, which unbolds the
 * previously bold tab (tracked by textstate), bolds the new one and moves the pager, then restyle
 * the status bar, top text colours and search icon. The three *_hasClick flags turn a second tap
 * on the current tab into a call to that page's static refresh listener. A volume broadcast
 * receiver, registered in onCreateView and unregistered in onDestroy, keeps a mute toggle in step
 * with the music stream and saves volumes through SPUtils.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.adapter.MyViewPagerAdapter;
import com.lanterix.qst.qianping.mvp.View.activity.CityChangeActivity;
import com.lanterix.qst.qianping.mvp.View.activity.InviteWebActivity;
import com.lanterix.qst.qianping.mvp.View.activity.MainActivity;
import com.lanterix.qst.qianping.mvp.View.activity.SearchActivityNew;
import com.lanterix.qst.qianping.mvp.View.view.PagerSnapHelperView;
import com.lanterix.qst.qianping.utils.SPUtils;

import java.util.ArrayList;

/**
 * Other fragments reach this screen through its public static fields and registration methods, so
 * each slot holds whatever was registered last, not a per-instance value.
 */
public class ShouYeFragment extends Fragment implements PagerSnapHelperView {
    //顶部导航条
    private TextView rb_tj;
    private  TextView rb_fl;
    private  TextView rb_fj;
    private ArrayList<TextView> tv_menus;
    /**
     * Index of the tab currently drawn bold, using the tv_menus order (0 rb_fl, 1 rb_tj, 2 rb_fj).
     * reSetSelected reads it to unbold the old tab, so it must be set after each setMenuSelector
     * call and never before it.
     */
    private int textstate=0;
    private ArrayList<Fragment> mFragments;
    /**
     * Set to 1 when its tab's page is current; every click and page-selection path sets the other
     * two to 0. All three start at 0, so the first tap on the initial tab selects it instead of
     * refreshing.
     */
    private int tj_hasClick=0;
    private int fl_hasClick=0;
    private int fj_hasClick=0;
    /**
     * Static, so other classes can reach the pager; it holds the pager of the most recently
     * created view.
     */
    public static ViewPager vp;
    private MyViewPagerAdapter myViewPagerAdapter;
    private VolumeReceiver volumeReceiver;
    private AudioManager mAudioManager;
    private ToggleButton voice_toggle;
    /**
     * Only assigned 0 in this file; it gates showing voice_toggle on page 1.
     */
    private int musicstate;
    private boolean istouch=false;
    RelativeLayout top_linear;
    ImageView tv_invite;
    private   TextView tv_location;
    ImageView search_im;
    /**
     * 切换菜单的监听接口
     */
    public static  ICallBackListener listener;
    /**
     * Called when the tab of an already current page is tapped again; see the click handlers
     * below.
     */
    public static  ReffershListenerTJ ref_listener_tj;
    public static  ReffershListenerFL ref_listener_fl;
    public static  ReffershListenerFJ ref_listener_fj;
    /**
     * Filled by CityRefershListerner and called from onActivityResult when the city picker returns
     * a city.
     */
    public static  CityRefersh cityRefersh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_layout, container, false);
        //调节音量
        volumeReceiver = new VolumeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");//监听音量改变
        getActivity().registerReceiver(volumeReceiver, intentFilter);
        top_linear= (RelativeLayout) view.findViewById(R.id.top_linear);
        rb_tj=(TextView)view.findViewById(R.id.rb_tuijian);
        rb_fl=(TextView)view.findViewById(R.id.rb_fenlei);
        rb_fj=(TextView)view.findViewById(R.id.rb_fujin);
        tv_location= (TextView) view.findViewById(R.id.tv_location);
        tv_invite=(ImageView)view.findViewById(R.id.tv_invite);
        // An empty string (the default) means no city was saved, so the label falls back to
        // MainActivity.city.
        String oldcity = (String) SPUtils.get(getActivity(), "oldCity", "");
        if (oldcity.equals("")){
            tv_location.setText(MainActivity.city);
        }else {
            tv_location.setText(oldcity);
        }

        voice_toggle= (ToggleButton) view.findViewById(R.id.voice_togle);
        search_im= (ImageView) view.findViewById(R.id.im_search);
        //打开搜索页
        search_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes any popup the pages left showing before launching the search screen.
                Intent intent = new Intent(getActivity(), SearchActivityNew.class);
                if (CheapFragmentNew.popupWindow != null && CheapFragmentNew.popupWindow.isShowing()) {
                    CheapFragmentNew.popupWindow.dismiss();
                }
                if (FujinFragment.popupWindow != null && FujinFragment.popupWindow.isShowing()) {
                    FujinFragment.popupWindow.dismiss();
                }
                if(FujinFragment.popupWindow_city!=null&&FujinFragment.popupWindow_city.isShowing())
                {
                    FujinFragment.popupWindow_city.dismiss();
                }
                getActivity().startActivity(intent);
            }
        });
        tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InviteWebActivity.class);
                intent.putExtra("cheap",1);
                startActivity(intent);
            }
        });

        vp=(ViewPager) view.findViewById(R.id.vp_main);
        // Order must match the fragment order in initData, so that setMenuSelector(i) bolds tab i
        // and shows page i.
        tv_menus=new ArrayList<TextView>();
        tv_menus.add(rb_fl);
        tv_menus.add(rb_tj);
        tv_menus.add(rb_fj);
        // initData uses vp and creates myViewPagerAdapter, so it runs after vp is found and before
        // setAdapter.
        initData();
        vp.setAdapter(myViewPagerAdapter);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // First tap selects page 1, switches to a transparent status bar with white text and the
        // white search icon, and sets TuijianFragment.Visible, which VolumeReceiver reads. A later
        // tap while tj_hasClick is 1 asks ref_listener_tj to refresh instead.
        rb_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuijianFragment.Visible=1 ;
                fl_hasClick=0;
                fj_hasClick=0;
                changeBar(false);
                tv_location.setTextColor(getResources().getColor(R.color.white));
                // The refresh check comes before the selection block, which sets the flag to 1
                // afterwards. A single tap therefore either selects or refreshes, never both.
                if(tj_hasClick==1&&ref_listener_tj!=null) {
                  ref_listener_tj.refersh();

                }
                if(tj_hasClick==0) {
                    setMenuSelector(1);
                    textstate=1;
                    rb_tj.setTextColor(getResources().getColor(R.color.white));
                    rb_fl.setTextColor(getResources().getColor(R.color.white));
                    rb_fj.setTextColor(getResources().getColor(R.color.white));
                    search_im.setImageResource(R.mipmap.seach);
                    if (CheapFragmentNew.popupWindow != null && CheapFragmentNew.popupWindow.isShowing()) {
                        CheapFragmentNew.popupWindow.dismiss();
                    }
                    if (FujinFragment.popupWindow != null && FujinFragment.popupWindow.isShowing()) {
                        FujinFragment.popupWindow.dismiss();
                    }
                    if(FujinFragment.popupWindow_city!=null&&FujinFragment.popupWindow_city.isShowing())
                    {
                        FujinFragment.popupWindow_city.dismiss();
                    }
                    tj_hasClick=1;
                }

                // The mute toggle is shown only on page 1; the other tab handlers hide it.
                if(musicstate==0) {
                    voice_toggle.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same pattern for page 0: light status bar with black text. Visible is set to 0, so
        // volume events stop updating the toggle.
        rb_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tj_hasClick=0;
                fj_hasClick=0;
                changeBar(true);
                tv_location.setTextColor(getResources().getColor(R.color.black));
                TuijianFragment.Visible=0;
                if(fl_hasClick==1&&ref_listener_fl!=null) {
                  ref_listener_fl.refersh();

                }
                if(fl_hasClick==0 ) {
                    setMenuSelector(0);
                    textstate=0;
                    rb_tj.setTextColor(getResources().getColor(R.color.black));
                    rb_fl.setTextColor(getResources().getColor(R.color.black));
                    rb_fj.setTextColor(getResources().getColor(R.color.black));
                    search_im.setImageResource(R.mipmap.sousuo_qiehuan);
                    if (CheapFragmentNew.popupWindow != null&&CheapFragmentNew.popupWindow.isShowing()) {
                        CheapFragmentNew.popupWindow.dismiss();
                    }
                    if (FujinFragment.popupWindow != null&&FujinFragment.popupWindow.isShowing()) {
                        FujinFragment.popupWindow.dismiss();
                    }
                    if(FujinFragment.popupWindow_city!=null&&FujinFragment.popupWindow_city.isShowing())
                    {
                        FujinFragment.popupWindow_city.dismiss();
                    }

                    fl_hasClick=1;
                }
                voice_toggle.setVisibility(View.INVISIBLE);
            }
        });

        // Same pattern for page 2. TuijianFragment.Visible is not touched here.
        rb_fj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tj_hasClick=0;
                fl_hasClick=0;
                changeBar(true);
                tv_location.setTextColor(getResources().getColor(R.color.black));
                if(fj_hasClick==1&&ref_listener_fj!=null) {
                  ref_listener_fj.refersh();

                }
                if(fj_hasClick==0) {
                    setMenuSelector(2);
                    textstate=2;
                    search_im.setImageResource(R.mipmap.sousuo_qiehuan);
                    rb_tj.setTextColor(getResources().getColor(R.color.black));
                    rb_fl.setTextColor(getResources().getColor(R.color.black));
                    rb_fj.setTextColor(getResources().getColor(R.color.black));
                    if (CheapFragmentNew.popupWindow != null && CheapFragmentNew.popupWindow.isShowing()) {
                        CheapFragmentNew.popupWindow.dismiss();
                    }
                    if (FujinFragment.popupWindow != null && FujinFragment.popupWindow.isShowing()) {
                        FujinFragment.popupWindow.dismiss();
                    }
                    if(FujinFragment.popupWindow_city!=null&&FujinFragment.popupWindow_city.isShowing())
                    {
                        FujinFragment.popupWindow_city.dismiss();
                    }

                    fj_hasClick=1;
                }
                voice_toggle.setVisibility(View.INVISIBLE);
            }
        });
        // isPressed is false when setChecked is called from code, as VolumeReceiver does, so only
        // a real tap changes the volume. Checking restores the saved "voice_number" (0 if none) to
        // the music stream; unchecking sets it to 0.
        voice_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!buttonView.isPressed())
                {
                    return;
                }
                if(isChecked) {
                    int current= (int) SPUtils.get(getActivity().getApplicationContext(),"voice_number",0);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,current, AudioManager.FLAG_PLAY_SOUND);
                    Log.e("current",""+current);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
        // Mirrors the tab handlers for swipes. A tab tap's setCurrentItem also lands here when the
        // page changes, and the nested setMenuSelector then targets the already current item.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
                Log.e("ppp","position:"+position+"|"+"positionOffset"+positionOffset+"|"+"positionOffsetPixels"+positionOffsetPixels);
            }

            @Override

            public void onPageSelected(int position) {
                // After this the flags are tj 1, fl 0, fj 0, so tapping rb_tj next refreshes page
                // 1 rather than reselecting it.
                if (position == 1)
                {
                    TuijianFragment.Visible=1;
                    setMenuSelector(1);
                    textstate=1;
                    changeBar(false);
                    tv_location.setTextColor(getResources().getColor(R.color.white));
                    rb_tj.setTextColor(getResources().getColor(R.color.white));
                    rb_fl.setTextColor(getResources().getColor(R.color.white));
                    rb_fj.setTextColor(getResources().getColor(R.color.white));
                    search_im.setImageResource(R.mipmap.seach);
                    // Only this path sets the top bar background, here to transparent.
                    top_linear.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    if (CheapFragmentNew.popupWindow != null&&CheapFragmentNew.popupWindow.isShowing()) {
                        CheapFragmentNew.popupWindow.dismiss();
                    }
                    if (FujinFragment.popupWindow != null&&FujinFragment.popupWindow.isShowing()) {
                        FujinFragment.popupWindow.dismiss();
                    }
                    if(FujinFragment.popupWindow_city!=null&&FujinFragment.popupWindow_city.isShowing())
                    {
                        FujinFragment.popupWindow_city.dismiss();
                    }
                    fl_hasClick=0;
                    tj_hasClick=1;
                    fj_hasClick=0;

                    if(musicstate==0) {
                        voice_toggle.setVisibility(View.VISIBLE);
                    }
                      }

                // Page 0 also sets fl_hasClick to 1, so a swipe counts as the first selection.
                // This path dismisses FenLeiFragment's popup where the tab handler dismisses
                // CheapFragmentNew's.
                if(position==0)
                {
                    TuijianFragment.Visible=0;

                    setMenuSelector(0);
                    textstate=0;
                    changeBar(true);
                    tv_location.setTextColor(getResources().getColor(R.color.black));
                    rb_tj.setTextColor(getResources().getColor(R.color.black));
                    rb_fl.setTextColor(getResources().getColor(R.color.black));
                    rb_fj.setTextColor(getResources().getColor(R.color.black));
                    search_im.setImageResource(R.mipmap.sousuo_qiehuan);
                    if (FenLeiFragment.popupWindow != null&&FenLeiFragment.popupWindow.isShowing()) {
                        FenLeiFragment.popupWindow.dismiss();
                    }
                    if (FujinFragment.popupWindow != null&&FujinFragment.popupWindow.isShowing()) {
                        FujinFragment.popupWindow.dismiss();
                    }
                    if(FujinFragment.popupWindow_city!=null&&FujinFragment.popupWindow_city.isShowing())
                    {
                        FujinFragment.popupWindow_city.dismiss();
                    }

                    fl_hasClick=1;
                    tj_hasClick=0;
                    fj_hasClick=0;
                    voice_toggle.setVisibility(View.INVISIBLE);
                        }

                // Page 2 path; TuijianFragment.Visible is left unchanged, as in the rb_fj handler.
                if(position==2)
                {
                    setMenuSelector(2);
                    textstate=2;
                    changeBar(true);
                    tv_location.setTextColor(getResources().getColor(R.color.black));
                    rb_tj.setTextColor(getResources().getColor(R.color.black));
                    rb_fl.setTextColor(getResources().getColor(R.color.black));
                    rb_fj.setTextColor(getResources().getColor(R.color.black));
                    search_im.setImageResource(R.mipmap.sousuo_qiehuan);
                    if (FenLeiFragment.popupWindow != null&&FenLeiFragment.popupWindow.isShowing()) {
                        FenLeiFragment.popupWindow.dismiss();
                    }
                    if (FujinFragment.popupWindow != null&&FujinFragment.popupWindow.isShowing()) {
                        FujinFragment.popupWindow.dismiss();
                    }
                    if(FujinFragment.popupWindow_city!=null&&FujinFragment.popupWindow_city.isShowing())
                    {
                        FujinFragment.popupWindow_city.dismiss();
                    }

                    fl_hasClick=0;
                    tj_hasClick=0;
                    fj_hasClick=1;
                    voice_toggle.setVisibility(View.INVISIBLE);
                  }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("state",""+state);
            }
        });
        // TuijianFragment reports a number: 0 shows the toggle and records musicstate 0, and any
        // other value hides it.
        TuijianFragment.setVoice_state_listener(new TuijianFragment.voice_state() {
            @Override
            public void voice_state(int number) {
                if(number==0)
                {
                    voice_toggle.setVisibility(View.VISIBLE);
                    musicstate=0;
                }
                else
                {
                    voice_toggle.setVisibility(View.INVISIBLE);
                }
            }
        });
        // When CheapFragmentNew reports a city, only the city name goes to the location label; the
        // province is ignored.
        CheapFragmentNew.CityRefershListerner(new CheapFragmentNew.CityRefersh() {
            @Override
            public void refersh(String city, String province) {
                tv_location.setText(city);
            }
        });
        // Opens the city picker with request code 801. onActivityResult checks only the result
        // code (291), not this request code.
        tv_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CityChangeActivity.class);
                startActivityForResult(intent, 801);
            }
        });
        CheapFragmentNew.CityRefershListerner(new CheapFragmentNew.CityRefersh() {
            @Override
            public void refersh(String city, String province) {
                tv_location.setText(city);
            }
        });
        return view;
    }


    /**
     * Reads latitude, longitude and area from this fragment's arguments, so arguments must be set
     * before the view is created. One Bundle is shared by the Tuijian and Fujin pages; the Cheap
     * page gets none.
     */
    private void initData() {
        mFragments = new ArrayList<>();
        TuijianFragment tuijianFragment=new TuijianFragment();
        FujinFragment fujinFragment=new FujinFragment();
        CheapFragmentNew cheapFragment=new CheapFragmentNew();
       Bundle args=new Bundle();
        args.putDouble("latitude",getArguments().getDouble("latitude"));
        args.putDouble("longitude",getArguments().getDouble("longitude"));
        args.putString("area",getArguments().getString("area"));
        tuijianFragment.setArguments(args);
        fujinFragment.setArguments(args);
        // Insertion order fixes the page indices: 0 Cheap, 1 Tuijian, 2 Fujin.
        mFragments.add(cheapFragment);
        mFragments.add(tuijianFragment);
        mFragments.add(fujinFragment);
        myViewPagerAdapter=new MyViewPagerAdapter(getChildFragmentManager(),mFragments);
        // With three pages, a limit of 2 keeps every page alive from any position, so swiping
        // never recreates one.
        vp.setOffscreenPageLimit(2);
        // Bolds rb_fl. The pager has no adapter yet; vp.setAdapter follows in onCreateView.
        setMenuSelector(0);

    }
    //切换顶部导航选中项
    private void setMenuSelector(int selector) {
        reSetSelected();
        boldText(tv_menus.get(selector));
        vp.setCurrentItem(selector);
    }
    /*还原当前选中项的字体*/
    private void reSetSelected() {
        if(textstate==1)
        {
            normalText(rb_tj);
        }
        if(textstate==0)
        {
            normalText(rb_fl);
        }
        if(textstate==2)
        {
            normalText(rb_fj);
        }
    }
    /*选中项文字加粗*/
    public void boldText(TextView tv){
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }
    public void normalText(final TextView tv){
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }
    @Override
    public void onStart() {
        super.onStart();



    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(volumeReceiver);

       }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            if(listener!=null) {
                listener.closeVideo();
            }
        }
        else {
            if(listener!=null) {
                listener.startvideo();
            }
        }
    }


    /**
     * 设置 Fragment 显示/隐藏时回调的监听
     */
    public static void setCallBackListener(ICallBackListener listener) {
        ShouYeFragment.listener = listener;

    }
    /**
     * Three overloads, chosen by the listener's interface type, each filling the matching refresh
     * slot that the tabs call on a repeat tap.
     */
    public static void ReffershListener(ReffershListenerTJ listener)
    {
        ShouYeFragment.ref_listener_tj = listener;

    }
    public static void ReffershListener(ReffershListenerFL listener)
    {
        ShouYeFragment.ref_listener_fl = listener;

    }
    public static void ReffershListener(ReffershListenerFJ listener)
    {
        ShouYeFragment.ref_listener_fj = listener;

    }
    public static void CityRefershListerner(CityRefersh fresh)
    {
        ShouYeFragment.cityRefersh  = fresh;

    }
    /**
     * Fragment 显示/隐藏时控制视频播放的回调
     */
    public interface ICallBackListener {
        void startvideo();

        void closeVideo();
    }

    public interface CityRefersh
    {
        void refersh(String city,String province);
    }
    public interface ReffershListenerTJ
    {
        void refersh();
    }
    public interface ReffershListenerFL
    {
        void refersh();
    }
    public interface ReffershListenerFJ
    {
        void refersh();
    }
    /**
     * Acts only while TuijianFragment.Visible is 1. Checked: a volume of 0 unchecks the toggle, a
     * positive volume is saved as "voice_number" for the next unmute, and "application_volume"
     * records the current volume. Unchecked: a positive volume rechecks the toggle and
     * "application_volume" is saved as 0. Example: while unchecked, volume goes from 0 to 3, so
     * the toggle is checked (the toggle listener ignores this as unpressed) and 0 is saved.
     * Raising it again to 4 then saves 4 to both keys.
     */
    private  class  VolumeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")){//如果音量发生变化则更改ToggleButton状态
                int volume= mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前音量
                if(voice_toggle.isChecked()) {
                    if(TuijianFragment.Visible==1)
                    {

                        voice_toggle.setVisibility(View.VISIBLE);
                        if(volume==0)
                        {
                            voice_toggle.setChecked(false);
                        }
                        if(volume>0) {

                            SPUtils.put(getActivity().getApplicationContext(),"voice_number",volume);
                        }
                        SPUtils.put(getActivity().getApplicationContext(),"application_volume",volume);
                    }

                } else {
                    if(TuijianFragment.Visible==1)
                    {
                        voice_toggle.setVisibility(View.VISIBLE);

                        if(volume>0)
                        {
                            voice_toggle.setChecked(true);
                        }
                        SPUtils.put(getActivity().getApplicationContext(),"application_volume",0);
                    }


                }

            }

        }
    }
    /**
     * true gives a white status bar with dark icons (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR), used on
     * pages 0 and 2. false lays content under a transparent status bar, used on page 1.
     * setStatusBarColor needs API 21 and the light flag API 23.
     */
    private void changeBar(boolean StatusBar) {
        if (StatusBar) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getActivity().getWindow().setStatusBarColor(Color.WHITE);

        } else {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==291)
        {
            String cityname=data.getStringExtra("city");
            String province=data.getStringExtra("province");
            tv_location.setText(cityname);
            if(cityRefersh!=null)
            {
                cityRefersh.refersh(cityname,province);
            }
            Log.e("city|province",cityname+province);
        }
    }

}
