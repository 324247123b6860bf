/*
 * Launcher that finds the user's city and keeps it, with the area and tag lists, in public statics
 * for the rest of the app. The area (CBD) list and the tag list are fetched at start and come back
 * as messages 1 and 2 on one handler, which replaces the static lists. Fragments register
 * callbacks through the static setters, and this activity calls them back. cbdRefershSuccess runs
 * after new areas arrive, ref_listener_tj on a repeat tap of home, and listener when the home tab
 * is hidden or shown. The home fragment is added once; the "My" fragment is created on first use
 * and then only hidden or shown. A receiver registered in onCreate and removed in onDestroy
 * refetches areas for a newly picked city.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.adapter.TagsBean;
import com.lanterix.qst.qianping.bean.CBDBean;
import com.lanterix.qst.qianping.mvp.View.fragment.ShouYeFragment;
import com.lanterix.qst.qianping.mvp.View.fragment.UserFragment;
import com.lanterix.qst.qianping.utils.LoginPopUtils;
import com.lanterix.qst.qianping.utils.NetUtils;
import com.lanterix.qst.qianping.utils.SPUtils;
import com.velteno.camerafilter.FilterCameraActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Launcher. It finds where the user is, keeps the shared location, area and tag statics, and
 * switches the bottom tabs: home (ShouYeFragment) and "My" (UserFragment), with a publish entry
 * between them.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Being static, a city set by an earlier MainActivity instance survives, and locate then skips
     * its SP fallback because city is not empty.
     */
    public static String city;
    public static String province;
    /**
     * Both stay 0.0 when no last known fix exists, and ShouYeFragment then receives those zeros.
     */
    public static double latitude;
    public static double longitude;
    /**
     * The handler replaces these lists instead of filling them, so code holding an old reference
     * keeps the old contents.
     */
    public static List<CBDBean.ResultBean> areaList = new ArrayList<>();
    public static List<TagsBean.Result> tags = new ArrayList<>();
    public static RadioButton rb_shouye;
    /**
     * Sent by CityChangeAdapter with the picked "city"; the area list is fetched again for it.
     */
    public static String reload_action = "qp.boradcast.city";
    public static ReffershListenerTJ ref_listener_tj;
    public static ReffershListenerFL ref_listener_fl;
    public static ReffershListenerFJ ref_listener_fj;
    public static CBDRefershSuccess cbdRefershSuccess;
    public static ICallBackListener listener;

    private RadioButton rb_my;
    private TextView tv_fabu;
    private ShouYeFragment shouYeFragment;
    private UserFragment userFragment;
    /**
     * Starts true because the home fragment is the first one shown. showTab compares against it so
     * the video callbacks fire only when the tab really changes.
     */
    private boolean homeShown = true;
    /**
     * Starts true so a tap on the already shown home tab refreshes even before any tab switch.
     */
    private boolean tapRefreshes = true;
    private BroadcastReceiver cityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rb_shouye = findViewById(R.id.rb_shouye);
        rb_my = findViewById(R.id.rb_my);
        tv_fabu = findViewById(R.id.main_fabu);
        locate();
        // SPUtils.get falls back to the located city, so a city once picked in CityChangeActivity
        // wins over the located one. With neither, null reaches getCBD.
        getCBD((String) SPUtils.get(this, "oldCity", city));
        getTags();

        shouYeFragment = new ShouYeFragment();
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putString("area", city);
        // The arguments are fixed here. If permission is granted later, locate updates the statics
        // but this bundle keeps the values from this moment.
        shouYeFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.main_frame, shouYeFragment).commit();

        rb_shouye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showTab(true);
                }
            }
        });
        rb_my.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showTab(false);
                }
            }
        });
        // A tap on the home tab while it is already shown refreshes the recommend feed.
        rb_shouye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh needs four things: a tap that did not just switch tabs, the pager
                // already created, page 1 selected and a registered listener.
                if (tapRefreshes && ShouYeFragment.vp != null && ShouYeFragment.vp.getCurrentItem() == 1 && ref_listener_tj != null) {
                    ref_listener_tj.refersh();
                }
            }
        });
        tv_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token means no session. It opens the login pop-up instead of the
                // camera.
                String token = (String) SPUtils.get(MainActivity.this, "usertoken", "");
                if (token.equals("")) {
                    new LoginPopUtils("您还未登录暂时不能发布", MainActivity.this, getWindow(), MainActivity.this).ShowPopWindow();
                } else {
                    Intent intent = new Intent(MainActivity.this, FilterCameraActivity.class);
                    intent.putExtra("usertoken", token);
                    startActivity(intent);
                }
            }
        });

        cityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getCBD(intent.getStringExtra("city"));
            }
        };
        // Registered once per onCreate and unregistered in onDestroy. The two calls must stay
        // paired, because unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(cityReceiver, new IntentFilter(reload_action));
    }

    private void showTab(boolean home) {
        // Hiding and showing, rather than replacing, keeps both fragments and their state.
        // userFragment is added the first time "My" is chosen and after onActivityResult has
        // removed it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (home) {
            if (userFragment != null) {
                ft.hide(userFragment);
            }
            ft.show(shouYeFragment);
        } else {
            if (userFragment == null) {
                userFragment = new UserFragment();
                ft.add(R.id.main_frame, userFragment);
            } else {
                ft.show(userFragment);
            }
            ft.hide(shouYeFragment);
        }
        // commitAllowingStateLoss lets a switch run after the state is saved, for example from
        // onActivityResult, without throwing.
        ft.commitAllowingStateLoss();
        // A call for the tab already shown leaves the video alone. Only home-to-My pauses, and
        // only My-to-home resumes.
        if (listener != null && home != homeShown) {
            if (home) {
                listener.startvideo();
            } else {
                listener.closeVideo();
            }
        }
        homeShown = home;
        // The click that switched to home runs after this; only later taps refresh.
        tapRefreshes = false;
        // Trace from the "My" tab with a tap on home. The checked change runs showTab(true), which
        // sets tapRefreshes to false. The same click's onClick then skips the refresh, and this
        // runnable sets it to true. The next tap on home changes nothing checked, so onClick
        // refreshes.
        rb_shouye.post(new Runnable() {
            @Override
            public void run() {
                tapRefreshes = homeShown;
            }
        });
    }

    /**
     * Last known position from the device's location service and its city from the Geocoder;
     * without them, the city the user chose before (SP oldCity/oldProvince).
     */
    private void locate() {
        // Without permission it asks for it and still reaches the SP fallback below.
        // onRequestPermissionsResult runs locate again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked. The fix with the newest getTime wins, so a newer
            // network fix beats an older GPS one.
            for (String provider : locationManager.getProviders(true)) {
                @SuppressLint("MissingPermission")
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                latitude = best.getLatitude();
                longitude = best.getLongitude();
                try {
                    // Only the first address is used. An IOException leaves city and province as
                    // they were, and the SP fallback then decides.
                    List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        // getLocality may return null, and the fallback below treats that like no
                        // city.
                        city = addresses.get(0).getLocality();
                        province = addresses.get(0).getAdminArea();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        String oldCity = (String) SPUtils.get(this, "oldCity", "");
        // The saved pick fills in only when no city is known. A located city is not replaced here,
        // although onCreate's getCBD still prefers the saved one.
        if ((city == null || city.equals("")) && !oldCity.equals("")) {
            city = oldCity;
            province = (String) SPUtils.get(this, "oldProvince", "");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request in locate. Refusal does nothing, so the statics keep
        // whatever the fallback set.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
            // Areas are refetched with the new location, but ShouYeFragment keeps the arguments it
            // got in onCreate.
            getCBD((String) SPUtils.get(this, "oldCity", city));
        }
    }

    private void getCBD(String cityName) {
        Map<String, String> map = new ConcurrentSkipListMap<>();
        // A null cityName is sent as the text "null" through + "".
        map.put("city", cityName + "");
        NetUtils.getInstance().postDataAsynToNet((String) SPUtils.get(this, "usertoken", ""), ApiUrl.getCBD, map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 1;
                // The body is read in the callback and only the String goes to the handler, which
                // parses msg.obj as one. failed is empty, so on error areaList keeps its previous
                // contents.
                message.obj = response.body().string();
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    private void getTags() {
        // Tags use a GET with the stored token. As with areas, a failure is silent and tags keeps
        // what it had, empty at first.
        NetUtils.getInstance().getDataAsynFromNet((String) SPUtils.get(this, "usertoken", ""), ApiUrl.getKinds, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 2;
                message.obj = response.body().string();
                handler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                CBDBean bean = new Gson().fromJson((String) msg.obj, CBDBean.class);
                // A null result keeps the old list and skips the callback. A non-null list, even
                // an empty one, replaces areaList and notifies.
                if (bean.getResult() != null) {
                    areaList = bean.getResult();
                    if (cbdRefershSuccess != null) {
                        cbdRefershSuccess.refersh();
                    }
                }
            }
            if (msg.what == 2) {
                TagsBean bean = new Gson().fromJson((String) msg.obj, TagsBean.class);
                if (bean.getResult() != null) {
                    tags = bean.getResult();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203: the settings screen logged the user out; the "My" tab is built again when shown.
        if (resultCode == 203) {
            if (userFragment != null) {
                // Removing the fragment drops the logged-in view. setChecked then fires the home
                // listener only if "My" was checked, and showTab(true) has nothing to hide because
                // userFragment is already null.
                getSupportFragmentManager().beginTransaction().remove(userFragment).commitAllowingStateLoss();
                userFragment = null;
            }
            rb_shouye.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cityReceiver);
    }

    /**
     * Each setter below overwrites its single slot, so the last registration wins. Nothing in this
     * class clears the slots.
     */
    public static void setCallBackListener(ICallBackListener listener) {
        MainActivity.listener = listener;
    }

    public static void ReffershListener(ReffershListenerTJ listener) {
        ref_listener_tj = listener;
    }

    public static void ReffershListener(ReffershListenerFL listener) {
        ref_listener_fl = listener;
    }

    public static void ReffershListener(ReffershListenerFJ listener) {
        ref_listener_fj = listener;
    }

    public static void ReffershListener(CBDRefershSuccess listener) {
        cbdRefershSuccess = listener;
    }

    /**
     * Pauses or resumes the feed when the home tab is hidden or shown.
     */
    public interface ICallBackListener {
        void startvideo();

        void closeVideo();
    }

    public interface ReffershListenerTJ {
        void refersh();
    }

    public interface ReffershListenerFL {
        void refersh();
    }

    public interface ReffershListenerFJ {
        void refersh();
    }

    public interface CBDRefershSuccess {
        void refersh();
    }
}
