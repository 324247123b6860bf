/*
 * Shows a shop card from intent extras and, on the go button, opens a geo: URI in whatever app
 * handles it. Missing coordinates default to 0, and missing text extras leave their views empty.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;

/**
 * Where a shop is: its card, and a button that hands the position to the device's map app.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        final Intent data = getIntent();
        final double lat = data.getDoubleExtra("shoplat", 0);
        final double lng = data.getDoubleExtra("shoplng", 0);
        final String shopname = data.getStringExtra("shopname");
        ((TextView) findViewById(R.id.map_shopname)).setText(shopname);
        ((TextView) findViewById(R.id.map_address)).setText(data.getStringExtra("address"));
        ((TextView) findViewById(R.id.map_distance)).setText(data.getStringExtra("distance"));
        String headimg = data.getStringExtra("headimg");
        ((SimpleDraweeView) findViewById(R.id.map_head)).setImageURI(Uri.parse(headimg == null ? "" : headimg));
        findViewById(R.id.map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.map_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: lat 31.2, lng 121.5 and name "Shop A" give
                // geo:31.2,121.5?q=31.2,121.5(Shop%20A). Encoding keeps spaces and brackets in the
                // name from breaking the query, and a null name becomes "null".
                Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(shopname + "") + ")");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Checking resolveActivity first avoids ActivityNotFoundException on devices with
                // no app for geo: URIs.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(MapActivity.this, "未找到地图应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
