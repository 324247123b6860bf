package com.lanterix.qst.qianping.utils;

import android.content.Context;
import android.widget.RadioGroup;

/**
 * The sort buttons toggle on every tap. A RadioGroup reports no change when its checked button is
 * tapped again, so after each change the check is cleared (without calling the listener), and the
 * next tap on any button, the same one included, reaches the listener.
 */
public class RadioButtonRestoreUtils {

    public static void restoredRadioButton(int checkedId, RadioGroup group, RadioGroup.OnCheckedChangeListener listener, Context context) {
        group.setOnCheckedChangeListener(null);
        group.clearCheck();
        group.setOnCheckedChangeListener(listener);
    }
}
