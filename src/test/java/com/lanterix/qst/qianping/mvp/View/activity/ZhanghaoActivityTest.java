/*
 * Robolectric tests of ZhanghaoActivity's account screen. Each test logs in, stores the bound
 * phone number and opens the activity, then follows its launch into UpdatePhoneActivity or
 * UpdatePwdAcivity. Each child activity is built from the intent ZhanghaoActivity started for
 * result. The SMS code the child asks for is read back from StubServer and typed in, and after the
 * child finishes the changed row in the stub's "users" table is checked.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhanghaoActivityTest {

    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * The first test expects this stored number to be shown with a "+86" prefix right after
     * setup(), so the login and the "phoneNum" entry must be in place before buildActivity runs.
     */
    private ZhanghaoActivity open() {
        Host.login("tok-1");
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "phoneNum", "13800000001");
        return Robolectric.buildActivity(ZhanghaoActivity.class).setup().get();
    }

    @Test
    public void changesPhoneWithCodeSentToTheNewNumber_andShowsIt() {
        ZhanghaoActivity z = open();
        TextView shown = z.findViewById(R.id.set_phonum);
        assertEquals("+8613800000001", shown.getText().toString());
        z.findViewById(R.id.xiugai_sjh).performClick();
        // The child is built from the exact intent ZhanghaoActivity started, so whatever extras it
        // put there reach UpdatePhoneActivity; the same intent is handed back in receiveResult
        // below.
        Intent toPhone = shadowOf(z).getNextStartedActivityForResult().intent;
        UpdatePhoneActivity p = Robolectric.buildActivity(UpdatePhoneActivity.class, toPhone).setup().get();
        type(p, R.id.et_phone, "13911112222");
        p.findViewById(R.id.tv_getcode).performClick();
        // The code goes to the new number 13911112222, not the bound one, and the test polls
        // StubServer until a code for that number has been recorded before typing it.
        assertTrue(Host.waitFor(() -> StubServer.smsCode("13911112222") != null, 5000));
        type(p, R.id.et_code, StubServer.smsCode("13911112222"));
        p.findViewById(R.id.tv_phone_ok).performClick();
        assertTrue(Host.waitFor(p::isFinishing, 5000));
        assertEquals("13911112222", StubServer.state.byId("users", 1).get("phone").getAsString());
        // Activities built separately do not pass results to each other, so the child's result
        // code and intent are delivered to ZhanghaoActivity by hand; the label shows the new "+86"
        // number only after this.
        shadowOf(z).receiveResult(toPhone, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("+8613911112222", shown.getText().toString());
    }

    @Test
    public void changesPasswordWithCodeSentToTheBoundPhone_refusingMismatchAndBadCode() {
        ZhanghaoActivity z = open();
        z.findViewById(R.id.xiugaipwd_line).performClick();
        UpdatePwdAcivity p = Robolectric.buildActivity(UpdatePwdAcivity.class,
                shadowOf(z).getNextStartedActivityForResult().intent).setup().get();
        // No phone is typed here; the code request uses the bound number 13800000001 stored by
        // open().
        p.findViewById(R.id.tv_getcode).performClick();
        assertTrue(Host.waitFor(() -> StubServer.smsCode("13800000001") != null, 5000));
        type(p, R.id.et_pwd, "secret1");
        type(p, R.id.et_pwd_again, "secret2");
        p.findViewById(R.id.tv_pwd_ok).performClick();
        // The mismatch toast is asserted right after the click with no wait, so it must be raised
        // synchronously. The bad-code toast further down is polled for instead.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(p, R.id.et_pwd_again, "secret1");
        type(p, R.id.et_code, "x");
        p.findViewById(R.id.tv_pwd_ok).performClick();
        assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the rejected code the activity must still be open, so the user can retry with the
        // real code read from the stub.
        assertFalse(p.isFinishing());
        type(p, R.id.et_code, StubServer.smsCode("13800000001"));
        p.findViewById(R.id.tv_pwd_ok).performClick();
        assertTrue(Host.waitFor(p::isFinishing, 5000));
        assertEquals("secret1", StubServer.state.byId("users", 1).get("password").getAsString());
    }
}
