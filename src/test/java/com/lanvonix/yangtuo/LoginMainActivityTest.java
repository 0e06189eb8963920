/*
 * Robolectric tests of LoginMainActivity, the phone sign-in screen, against a local AppServer
 * started before each test. They drive the screen through Screens, typing key by key so input
 * filters apply, tapping and waiting for the toast that follows, and running steps offline.
 * Covered are SMS-code sign-in of a new phone, the 60 s resend countdown and server throttling,
 * and retry after a failed network request. Password mode with its show/hide toggle and the length
 * and character limits of each field are covered too.
 */
package com.lanvonix.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvonix.yangtuo.tools.Helper.LocalStorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginMainActivityTest {
    private LoginMainActivity activity;

    @Before
    public void open() throws Exception {
        // Called before each test, so a server is running before the activity is created.
        AppServer.start();
        activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private TextView codeButton() {
        return activity.findViewById(R.id.getVerificationBtn);
    }

    private boolean codeButtonEnabled() {
        shadowOf(Looper.getMainLooper()).idle();
        // Enabled state is read from the text colour: the button counts as enabled only when
        // painted btnBlack, and idling first applies pending main-looper updates.
        return codeButton().getCurrentTextColor() == activity.getColor(R.color.btnBlack);
    }

    @Test
    public void smsCodeRegistersANewPhoneAndOpensTheMainScreen() throws Exception {
        String phone = Screens.newPhone();
        // Ten digits leave the button disabled and the eleventh enables it, so the screen waits
        // for a full phone number.
        Screens.type(field(R.id.phoneEdit), phone.substring(0, 10));
        assertFalse(codeButtonEnabled());
        Screens.type(field(R.id.phoneEdit), phone.substring(10));
        assertTrue(codeButtonEnabled());

        assertEquals("OK", Screens.tap(activity, R.id.getVerificationBtn));
        // Right after a successful request the button shows a 60 s countdown and stays disabled.
        assertEquals("重发(60)", codeButton().getText().toString());
        assertFalse(codeButtonEnabled());
        // smsInbox returns the code the server sent to this phone.
        String code = AppServer.smsInbox(phone);
        // Picks a six-digit code that is sure to differ from the real one.
        Screens.type(field(R.id.verificationEdit), code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误或已过期", Screens.tap(activity, R.id.sendRequestBtn));
        // A rejected code must not start any screen.
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());

        // Cleared first, since type replaces only the selection and would otherwise add to the
        // wrong code.
        field(R.id.verificationEdit).setText("");
        Screens.type(field(R.id.verificationEdit), code);
        activity.findViewById(R.id.sendRequestBtn).performClick();
        assertEquals(WebViewMainActivity.class.getName(), Screens.waitForStartedActivity().getComponent().getClassName());
        // Sign-in stores a non-empty password_token, the value LoginActivity checks on a later
        // start.
        assertFalse(LocalStorageHelper.getStorage(activity).getString("password_token", "").isEmpty());
    }

    @Test
    public void countdownEndsWithTheCodeButtonBackAndTheServerRefusesARepeatWithinAMinute() throws Exception {
        Screens.type(field(R.id.phoneEdit), Screens.newPhone());
        assertEquals("OK", Screens.tap(activity, R.id.getVerificationBtn));
        // idleFor advances the fake clock 30 s and runs the countdown ticks due in that time, so
        // 60 drops to 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("重发(30)", codeButton().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After the full 60 s the label returns to its first text and the button is enabled again.
        assertEquals("获取验证码", codeButton().getText().toString());
        assertTrue(codeButtonEnabled());

        // A repeat request for the same phone within a minute is refused with this server error,
        // and the button stays enabled with no countdown.
        assertEquals("BUSINESS_LIMIT_CONTROL", Screens.tap(activity, R.id.getVerificationBtn));
        assertEquals("获取验证码", codeButton().getText().toString());
        assertTrue(codeButtonEnabled());
    }

    @Test
    public void codeRequestWithoutNetworkSaysSoAndCanBeMadeAgain() throws Exception {
        Screens.type(field(R.id.phoneEdit), Screens.newPhone());
        // offline points the HTTPS proxy at a closed port, so the request throws; NetRequest
        // reports -1, which NetworkTools turns into this network text.
        assertEquals("网络连接失败，请检查网络", Screens.offline(new Runnable() {
            @Override
            public void run() {
                codeButton().performClick();
            }
        }));
        // The failed request must leave the button enabled, and the next tap then succeeds.
        assertTrue(codeButtonEnabled());
        assertEquals("OK", Screens.tap(activity, R.id.getVerificationBtn));
    }

    @Test
    public void passwordModeSignsInWithTheRightPasswordOnly() throws Exception {
        // changePwdBtn switches to password mode: the code group is hidden as GONE and the
        // password and helper groups are shown.
        activity.findViewById(R.id.changePwdBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.verificationGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pwdGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pwdHelperGroup).getVisibility());
        // The eye button toggles between plain and masked password, and two clicks return it to
        // masked.
        activity.findViewById(R.id.pwdEyeBtn).performClick();
        assertFalse(field(R.id.pwdEdit).getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.pwdEyeBtn).performClick();
        assertTrue(field(R.id.pwdEdit).getTransformationMethod() instanceof PasswordTransformationMethod);

        Screens.type(field(R.id.phoneEdit), AppServer.DEMO_PHONES[0]);
        Screens.type(field(R.id.pwdEdit), "wrong1");
        assertEquals("手机号或密码错误", Screens.tap(activity, R.id.sendRequestBtn));
        field(R.id.pwdEdit).setText(AppServer.DEMO_PASSWORD);
        activity.findViewById(R.id.sendRequestBtn).performClick();
        assertEquals(WebViewMainActivity.class.getName(), Screens.waitForStartedActivity().getComponent().getClassName());
        // The server's id for DEMO_PHONES[0] must be saved as user_id, the value
        // WebViewMainActivity.payVip later reads.
        assertEquals("10001", LocalStorageHelper.getStorage(activity).getString("user_id", ""));
    }

    @Test
    public void fieldsTakeElevenDigitPhonesSixDigitCodesAndSixteenLetterOrDigitPasswords() {
        activity.findViewById(R.id.changePwdBtn).performClick();
        // Filter example: "13a80013800099" drops the letter and stops after 11 digits, leaving
        // 13800138000.
        Screens.type(field(R.id.phoneEdit), "13a80013800099");
        assertEquals("13800138000", field(R.id.phoneEdit).getText().toString());
        // With all 11 digits selected a new key replaces them, so the length limit blocks growth
        // but not replacement.
        field(R.id.phoneEdit).setSelection(0, 11);
        Screens.type(field(R.id.phoneEdit), "5");
        assertEquals("5", field(R.id.phoneEdit).getText().toString());
        // The password filter drops ',' and '!' and keeps the first 16 letters or digits: abcDEF
        // plus 1234567890.
        Screens.type(field(R.id.pwdEdit), "abc,DEF!12345678901");
        assertEquals("abcDEF1234567890", field(R.id.pwdEdit).getText().toString());
        activity.findViewById(R.id.changeVerificationBtn).performClick();
        // The code field keeps digits only, six at most, so 12x34567 becomes 123456.
        Screens.type(field(R.id.verificationEdit), "12x34567");
        assertEquals("123456", field(R.id.verificationEdit).getText().toString());
    }
}
