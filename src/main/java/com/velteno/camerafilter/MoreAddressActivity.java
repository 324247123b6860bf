/*
 * Takes the text from the search box and looks it up on a background thread through Geocoder, for
 * up to 10 places. It posts the list to a Handler, which fills the list view with one row per
 * place. A tap on a row sends that place back to the caller with RESULT_OK and finishes.
 */
package com.velteno.camerafilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the restaurant a post is about: a name is looked up with the device's Geocoder and the
 * chosen place goes back (RESULT_OK) as location_text, location_lat, location_lng, province,
 * city_name, area, address and uid.
 */
public class MoreAddressActivity extends AppCompatActivity {
    private EditText et_search;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, so a row position indexes the matching
     * Address.
     */
    private List<Address> places = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_address);
        et_search = findViewById(R.id.et_search);
        ListView listView = findViewById(R.id.address_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        findViewById(R.id.address_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read on the main thread before the worker thread starts, because
                // views must not be touched off it.
                final String name = et_search.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        try {
                            // getFromLocationName blocks on I/O, so it runs off the main thread.
                            // what 1 carries the result list, and what 1000 marks an IOException
                            // with no list.
                            message.obj = new Geocoder(MoreAddressActivity.this, Locale.CHINA).getFromLocationName(name, 10);
                            message.what = 1;
                        } catch (IOException e) {
                            message.what = 1000;
                        }
                        // The handler was created with the activity on the main thread, so the
                        // result is handled there.
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address place = places.get(position);
                Intent intent = new Intent();
                intent.putExtra("location_text", name(place));
                intent.putExtra("location_lat", place.getLatitude());
                intent.putExtra("location_lng", place.getLongitude());
                intent.putExtra("province", place.getAdminArea());
                intent.putExtra("city_name", place.getLocality());
                intent.putExtra("area", place.getSubLocality());
                intent.putExtra("address", place.getAddressLine(0));
                // No place id is available from Geocoder, so uid is always empty.
                intent.putExtra("uid", "");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private static String name(Address place) {
        // Falls back to the first address line when Geocoder gives no feature name.
        return place.getFeatureName() != null ? place.getFeatureName() : place.getAddressLine(0);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A failure, a null result or an empty list only shows a toast and keeps the earlier
            // rows and places. Because of this, taps still match the list on screen.
            if (msg.what == 1000 || msg.obj == null || ((List<Address>) msg.obj).isEmpty()) {
                Toast.makeText(MoreAddressActivity.this, "未找到该餐厅", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both places and the adapter are replaced in one step on the main thread, so rows and
            // places stay in step.
            places = (List<Address>) msg.obj;
            adapter.clear();
            for (Address place : places) {
                adapter.add(name(place) + "\n" + place.getAddressLine(0));
            }
        }
    };
}
