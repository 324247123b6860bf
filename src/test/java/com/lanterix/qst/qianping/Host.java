package com.lanterix.qst.qianping;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the device and its user: a location, a logged-in user, waiting for the server. */
public class Host {
    public static final double LAT = 36.0671, LNG = 120.3826;

    /** The user allows the location, and the device's location service and Geocoder answer a place in Qingdao. */
    public static void giveLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("山东省");
        address.setLocality("青岛市");
        address.setSubLocality("市南区");
        address.setLatitude(LAT);
        address.setLongitude(LNG);
        HostGeocoder.places.clear();
        HostGeocoder.places.add(address);
    }

    /** A user logged in as the app stores it (the stand-in server knows the token). */
    public static void login(String token) {
        Application app = RuntimeEnvironment.getApplication();
        com.lanterix.qst.qianping.utils.SPUtils.put(app, "usertoken", token);
        com.lanterix.qst.qianping.utils.SPUtils.put(app, "isLogin", true);
    }

    /** Lets the server's answers (on OkHttp's threads) reach the main looper, until the check holds. */
    public static boolean waitFor(java.util.function.BooleanSupplier check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The user's steps while the server can't be reached; it is back on its port afterwards, with its data afresh. */
    public static void withServerDown(Runnable steps) throws java.io.IOException {
        int port = java.net.URI.create(stubserver.StubServer.root()).getPort();
        stubserver.StubServer.stop();
        try {
            steps.run();
        } finally {
            stubserver.StubServer.start(port);
        }
    }

    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** A web page taps a link (such as js://webview?method=...): the page's WebViewClient is asked to handle it. */
    public static boolean tapLink(android.webkit.WebView web, String link) {
        final android.net.Uri uri = android.net.Uri.parse(link);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
