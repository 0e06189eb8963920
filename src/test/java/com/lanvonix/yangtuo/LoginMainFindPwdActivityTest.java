/*
 * Robolectric tests of LoginMainFindPwdActivity, opened with extra type 2 as the forgot-password
 * link opens it, against a local AppServer. One test walks the whole reset: request a code, verify
 * it, see the screen switch to the new-password step, save, and then sign in with the new password
 * on LoginMainActivity. The others check retry after an offline code request and that an
 * unregistered phone is refused at the verify step.
 */
package com.lanvonix.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginMainFindPwdActivityTest {
    @Before
    public void startServer() throws Exception {
        AppServer.start();
    }

    private static LoginMainFindPwdActivity open() {
        // As LoginMainActivity's "忘记密码" starts it.
        Intent intent = new Intent(Screens.app(), LoginMainFindPwdActivity.class).putExtra("type", 2);
        // Passing the intent to buildActivity makes getIntent return it, so the type extra is
        // there during onCreate.
        return Robolectric.buildActivity(LoginMainFindPwdActivity.class, intent).setup().get();
    }

    @Test
    public void verifiedCodeLetsANewPasswordBeSetAndSignIn() throws Exception {
        String phone = AppServer.DEMO_PHONES[1];
        final LoginMainFindPwdActivity activity = open();
        Screens.type((EditText) activity.findViewById(R.id.phoneEdit), phone);
        assertEquals("OK", Screens.tap(activity, R.id.getVerificationBtn));
        // The code from the server's inbox for this phone is the valid one.
        Screens.type((EditText) activity.findViewById(R.id.verificationEdit), AppServer.smsInbox(phone));
        activity.findViewById(R.id.sendRequestBtn).performClick();
        // Verification is asynchronous; waitFor runs the main looper until layout7 becomes
        // visible, which marks an accepted code.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.layout7).getVisibility() == View.VISIBLE;
            }
        });
        // The second step shows the verified phone in targetPhoneLable, relabels the button to
        // save-new-password, shows pwdGroup, and hides layout8 while keeping its space.
        assertEquals(phone, ((TextView) activity.findViewById(R.id.targetPhoneLable)).getText().toString());
        assertEquals("保存新密码", ((TextView) activity.findViewById(R.id.sendRequestBtn)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pwdGroup).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout8).getVisibility());

        Screens.type((EditText) activity.findViewById(R.id.pwdEdit), "newPass42");
        // Saving shows the server's message and finishes the activity.
        assertEquals("password reset complete", Screens.tap(activity, R.id.sendRequestBtn));
        assertTrue(activity.isFinishing());

        // A fresh sign-in screen shows that the server now accepts the new password for this
        // phone.
        LoginMainActivity signIn = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        signIn.findViewById(R.id.changePwdBtn).performClick();
        Screens.type((EditText) signIn.findViewById(R.id.phoneEdit), phone);
        Screens.type((EditText) signIn.findViewById(R.id.pwdEdit), "newPass42");
        signIn.findViewById(R.id.sendRequestBtn).performClick();
        assertEquals(WebViewMainActivity.class.getName(), Screens.waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeRequestWithoutNetworkSaysSoAndCanBeMadeAgain() throws Exception {
        final LoginMainFindPwdActivity activity = open();
        Screens.type((EditText) activity.findViewById(R.id.phoneEdit), Screens.newPhone());
        assertEquals("网络连接失败，请检查网络", Screens.offline(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.getVerificationBtn).performClick();
            }
        }));
        assertEquals("OK", Screens.tap(activity, R.id.getVerificationBtn));
    }

    @Test
    public void anUnregisteredPhoneIsNotVerified() throws Exception {
        LoginMainFindPwdActivity activity = open();
        Screens.type((EditText) activity.findViewById(R.id.phoneEdit), Screens.newPhone());
        Screens.type((EditText) activity.findViewById(R.id.verificationEdit), "123456");
        // An unknown phone fails at verify with the not-registered message, and the screen stays
        // on the first step with layout8 still visible.
        assertEquals("该手机号还没有注册", Screens.tap(activity, R.id.sendRequestBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout8).getVisibility());
    }
}
