/*
 * Walks the WeChat sign-in against AppServer and WXAPIFactory, whose answers arrive as intents to
 * WXEntryActivity. Covered are: WeChat not installed; no network, both during the code exchange
 * and with tokens already stored; an answer that arrives after a restart; and a first sign-in.
 * That first sign-in exchanges the code, finds the unionid unbound, binds a phone by SMS, and then
 * signs in straight to the main screen.
 */
package com.lanvonix.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvonix.yangtuo.tools.Helper.LocalStorageHelper;
import com.lanvonix.yangtuo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {
    @Before
    public void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void withoutWeChatTheButtonShowsErrorCodeZero() throws Exception {
        // Without com.tencent.mm installed, WXAPIFactory's sendReq returns false and starts
        // nothing, and the screen reports code 0.
        assertEquals("错误码：0", Screens.tap(LoginActivityTest.open(4), R.id.wxLoginBtn));
    }

    @Test
    public void withoutNetworkTheCodeExchangeAndTheTokenRefreshShowTheirFailure() throws Exception {
        Screens.installWeChat();
        final LoginActivity landing = LoginActivityTest.open(4);
        landing.findViewById(R.id.wxLoginBtn).performClick();
        // WXAPIFactory answers the tap by starting WXEntryActivity with a fresh code and the
        // request's state; building that activity offline makes the exchange fail with -1.
        final Intent authAnswer = Screens.waitForStartedActivity();
        assertEquals("错误码：-1", Screens.offline(new Runnable() {
            @Override
            public void run() {
                Robolectric.buildActivity(WXEntryActivity.class, authAnswer).setup();
            }
        }));

        // The server never issued "a" or "r", but offline no request reaches it, so only the
        // network failure is tested.
        LocalStorageHelper.getStorage(landing).edit().putString("access_token", "a").putString("refresh_token", "r").commit();
        assertEquals("错误码：-1", Screens.offline(new Runnable() {
            @Override
            public void run() {
                landing.findViewById(R.id.wxLoginBtn).performClick();
            }
        }));
    }

    @Test
    public void cancelledSignInAnsweredAfterARestartClosesItsScreen() throws Exception {
        Screens.restartProcess();
        // These are the extras handleIntent reads, so this is a cancelled sign-in answer with no
        // request sent in this process.
        Intent cancelled = new Intent(Screens.app(), WXEntryActivity.class).putExtra("_wxapi_command_type",
                ConstantsAPI.COMMAND_SENDAUTH).putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup().get().isFinishing());
    }

    @Test
    public void firstSignInBindsAPhoneAndTheNextGoesStraightToTheMainScreen() throws Exception {
        Screens.installWeChat();
        LoginActivity landing = LoginActivityTest.open(4);
        landing.findViewById(R.id.wxLoginBtn).performClick();
        Intent authAnswer = Screens.waitForStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), authAnswer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, authAnswer).setup().get().isFinishing());
        // The server answers "redirect url" while the unionid has no bound phone, and the next
        // started screen must be the bind screen.
        assertEquals("redirect url", Screens.waitForToast());
        Intent bind = Screens.waitForStartedActivity();
        assertEquals(1, bind.getIntExtra("type", 0));
        // This is the fixed nickname that the server's /sns/userinfo returns.
        assertEquals("羊驼粉丝", new JSONObject(bind.getStringExtra("wxUserInfo")).getString("nickname"));

        LoginMainFindPwdActivity bindScreen = Robolectric.buildActivity(LoginMainFindPwdActivity.class, bind).setup().get();
        assertEquals("绑定手机号", ((TextView) bindScreen.findViewById(R.id.titleText1)).getText().toString());
        String phone = Screens.newPhone();
        Screens.type((EditText) bindScreen.findViewById(R.id.phoneEdit), phone);
        assertEquals("OK", Screens.tap(bindScreen, R.id.getVerificationBtn));
        // The code comes from the server's record for that phone; binding uses it up and stores
        // the unionid-to-phone binding.
        Screens.type((EditText) bindScreen.findViewById(R.id.verificationEdit), AppServer.smsInbox(phone));
        assertEquals("bind success", Screens.tap(bindScreen, R.id.sendRequestBtn));
        assertEquals(WebViewMainActivity.class.getName(), Screens.waitForStartedActivity().getComponent().getClassName());
        assertTrue(bindScreen.isFinishing());

        // A replayed answer no longer matches the sign-in request's state.
        Robolectric.buildActivity(WXEntryActivity.class, authAnswer).setup();
        assertEquals("错误码：-4", Screens.waitForToast());

        // With password_token removed, reaching the main screen with a new token shows the server
        // found the unionid bound and signed the user in again.
        LocalStorageHelper.getStorage(landing).edit().remove("password_token").commit();
        landing.findViewById(R.id.wxLoginBtn).performClick();
        assertEquals(WebViewMainActivity.class.getName(), Screens.waitForStartedActivity().getComponent().getClassName());
        assertFalse(LocalStorageHelper.getStorage(landing).getString("password_token", "").isEmpty());
    }
}
