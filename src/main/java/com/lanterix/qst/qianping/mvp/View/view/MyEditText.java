package com.lanterix.qst.qianping.mvp.View.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * The comment box of the comment popups: the back key, which first goes to the open keyboard,
 * also tells the popup to close.
 */
public class MyEditText extends AppCompatEditText {

    private OnCancelDialogImp onCancelDialogImp;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCancelDialogImp(OnCancelDialogImp onCancelDialogImp) {
        this.onCancelDialogImp = onCancelDialogImp;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onCancelDialogImp != null) {
            onCancelDialogImp.onCancelDialog();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnCancelDialogImp {
        void onCancelDialog();
    }
}
