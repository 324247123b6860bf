/*
 * Tests looking up an inviter by code and binding them. lookUp builds the screen, types the code
 * and taps search. The details panel appears once the server recognises the code. A successful
 * bind finishes the screen with result code 10086 and the code as the "id" extra. Refusals show a
 * toast and leave the user's parentId unchanged in StubServer.state.
 */
package com.lanterix.qst.qianping.mvp.View.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterix.qst.qianping.Host;
import com.lanterix.qst.qianping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddInviteActivityTest {

    /**
     * The search runs asynchronously, so callers must wait for the panel or a toast after this
     * returns.
     */
    private AddInviteActivity lookUp(String code) {
        AddInviteActivity a = Robolectric.buildActivity(AddInviteActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_id)).setText(code);
        a.findViewById(R.id.addid_btn).performClick();
        return a;
    }

    @Test
    public void looksUpInviterWithMaskedPhone_andBindsThem() {
        Host.login("tok-4");
        AddInviteActivity a = lookUp("QP1005");
        assertTrue(Host.waitFor(() -> a.findViewById(R.id.commituser_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals("Lily", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        // The phone is shown masked, with its middle four digits replaced by asterisks and the
        // first three and last four kept.
        assertEquals("138****0005", ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
        a.findViewById(R.id.commitid_btn).performClick();
        assertTrue(Host.waitFor(a::isFinishing, 5000));
        assertEquals(10086, shadowOf(a).getResultCode());
        assertEquals("QP1005", shadowOf(a).getResultIntent().getStringExtra("id"));
        // On the server, user 4's parentId must now be 5, the user behind code QP1005.
        assertEquals(5, StubServer.state.byId("users", 4).get("parentId").getAsInt());
    }

    @Test
    public void unknownCodeOrRefusedBinding_keepsUserUnbound() {
        Host.login("tok-4");
        AddInviteActivity a = lookUp("NOPE");
        assertTrue(Host.waitFor(() -> "邀请码无效，请重新输入！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // An unknown code must raise the invalid-code toast and never reveal the details panel.
        assertFalse(a.findViewById(R.id.commituser_layout).getVisibility() == View.VISIBLE);

        // The second half switches the login to user 1. The lookup succeeds, but the bind must be
        // refused with a toast. The screen must stay open and user 1's parentId must stay 0.
        Host.login("tok-1");
        AddInviteActivity b = lookUp("QP1002");
        assertTrue(Host.waitFor(() -> b.findViewById(R.id.commituser_layout).getVisibility() == View.VISIBLE, 5000));
        b.findViewById(R.id.commitid_btn).performClick();
        assertTrue(Host.waitFor(() -> "不能绑定自己或自己邀请的人".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(b.isFinishing());
        assertEquals(0, StubServer.state.byId("users", 1).get("parentId").getAsInt());
    }
}
