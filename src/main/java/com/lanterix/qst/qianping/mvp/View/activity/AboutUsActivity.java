/*
 * Reads the installed version name in onCreate and shows it with a V prefix. A tap on the update
 * button fetches ApiUrl.getVersion asynchronously and hands the reply to handler through
 * NetUtils.ToHandler. The handler treats a what of 1000 as a timeout and parses anything else as
 * JSON. It compares the reported version with versionName by exact string equality, so any
 * difference counts as a new version, even one the server reports as older.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.Service.ApiUrl;
import com.lanterix.qst.qianping.utils.NetUtils;



/**
 * About the app: its version, and a check for a newer one (ApiUrl.getVersion) whose download
 * link opens in the browser.
 */
public class AboutUsActivity extends AppCompatActivity {
    /**
     * Stays empty if the package lookup fails; the label then reads just "V", and any version the
     * server reports counts as new.
     */
    private String versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText("V" + versionName);
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.about_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetUtils.getInstance().getDataAsynFromNet("", ApiUrl.getVersion, new NetUtils.ToHandler(handler, 1));
            }
        });
    }

    /**
     * The answer's result holds "version" (the newest version name) and "url" (its download).
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                Toast.makeText(AboutUsActivity.this, "网络连接超时请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // A body that is not JSON, or not a JSON object, makes parseString or getAsJsonObject
            // throw here on the main thread.
            JsonObject json = JsonParser.parseString((String) msg.obj).getAsJsonObject();
            JsonElement result = json.get("result");
            // Reports "up to date" when result is missing, is not an object, lacks version, or
            // equals versionName exactly. For example, "1.2.0" against an installed "1.2.0" stops
            // here, but "1.2" against "1.2.0" goes on as a new version.
            if (result == null || !result.isJsonObject() || !result.getAsJsonObject().has("version")
                    || result.getAsJsonObject().get("version").getAsString().equals(versionName)) {
                Toast.makeText(AboutUsActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                return;
            }
            String version = result.getAsJsonObject().get("version").getAsString();
            Toast.makeText(AboutUsActivity.this, "发现新版本V" + version, Toast.LENGTH_SHORT).show();
            if (result.getAsJsonObject().has("url")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getAsJsonObject().get("url").getAsString()));
                // resolveActivity is null when no app can open the link, and startActivity would
                // then throw, so the link is skipped; a missing url still shows the toast but
                // opens nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    };
}
