/*
 * Tests binding a phone to a WeChat account that has none. open starts LoginActivityNew logged
 * out, with the extras a WeChat login passes. sendCode asks the stub to text a code and waits for
 * the confirming toast. Each test then enters a right or wrong code and taps bind: success must
 * store the session locally and the phone on the stub user, and failure must store neither.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.content.Intent;
import android.widget.EditText;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {

    /** As WXLoginUtils opens it for a WeChat user without a phone (user 3). */
    private LoginActivityNew open(int isFirst) {
        // Clearing the token first lets the tests tell whether binding stored tok-3.
        SPUtils.put(RuntimeEnvironment.getApplication(), "usertoken", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class)
                .putExtra("isFirst", isFirst).putExtra("usertoken", "tok-3").putExtra("name", "微信名")
                .putExtra("gender", "男").putExtra("iconurl", "m/wx.png").putExtra("userid", "3");
        return Robolectric.buildActivity(LoginActivityNew.class, intent).setup().get();
    }

    private static void sendCode(LoginActivityNew a, String phone) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.tv_getcode).performClick();
        // Waiting for the toast makes sure the stub has issued a code before smsCode reads it.
        assertTrue(Host.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void bindsPhoneWithSmsCode_storesSession_andFirstLoginSendsWeChatProfile() {
        LoginActivityNew a = open(1);
        sendCode(a, "13900000003");
        ((EditText) a.findViewById(R.id.et_code)).setText(StubServer.smsCode("13900000003"));
        a.findViewById(R.id.tv_bind).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals("tok-3", SPUtils.get(a, "usertoken", ""));
        assertEquals(true, SPUtils.get(a, "isLogin", false));
        assertEquals("13900000003", SPUtils.get(a, "phoneNum", ""));
        assertEquals("13900000003", StubServer.state.byId("users", 3).get("phone").getAsString());
        // With isFirst 1 the WeChat nickname must reach stub user 3. It is polled because it can
        // arrive after the screen finishes.
        assertTrue(Host.waitFor(() -> "微信名".equals(StubServer.state.byId("users", 3).get("nickname").getAsString()), 5000));
    }

    @Test
    public void wrongCode_isRefused_andLeavesUserLoggedOut() {
        LoginActivityNew a = open(0);
        sendCode(a, "13900000003");
        ((EditText) a.findViewById(R.id.et_code)).setText("000000".equals(StubServer.smsCode("13900000003")) ? "111111" : "000000");
        a.findViewById(R.id.tv_bind).performClick();
        assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(a.isFinishing());
        assertEquals("", SPUtils.get(a, "usertoken", ""));
        assertEquals("", StubServer.state.byId("users", 3).get("phone").getAsString());
    }
}
