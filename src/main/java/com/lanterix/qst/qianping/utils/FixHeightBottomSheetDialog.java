/*
 * When the dialog starts, finds the design library's sheet container and forces it fully open.
 */
package com.lanterix.qst.qianping.utils;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

/**
 * A bottom sheet that opens at its content's full height instead of the default peek height.
 */
public class FixHeightBottomSheetDialog extends BottomSheetDialog {

    public FixHeightBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check skips the change when the sheet container is not in this dialog.
        View sheet = findViewById(android.support.design.R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            // A peek height of the full screen height means even the collapsed state shows the
            // whole content.
            behavior.setPeekHeight(getContext().getResources().getDisplayMetrics().heightPixels);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
