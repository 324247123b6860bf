package com.velteno.camerafilter;

import android.content.Context;

/**
 * The publish screens' read-only media row: GridImageAdapter without the add tile.
 */
public class ShowImageAdapter extends GridImageAdapter {

    public ShowImageAdapter(Context context) {
        super(context, null);
    }
}
