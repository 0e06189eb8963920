package com.lanvonix.yangtuo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.lanvonix.yangtuo.wxapi.WXEntryActivity;
import com.lanvonix.yangtuo.wxapi.WXPayEntryActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

/** What the tests do as the phone and its user: the server, typing, waiting on requests. */
final class Screens {
    private static final Random random = new Random();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no other test uses. */
    static String newPhone() {
        return "139" + String.format("%08d", random.nextInt(100000000));
    }

    static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /** Types text into a field one key at a time, each replacing the selection through the field's filters. */
    static void type(EditText field, String text) {
        for (char key : text.toCharArray()) {
            field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), String.valueOf(key));
        }
    }

    /** Runs the main looper until the condition holds, while request threads go on; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        assertTrue("timed out", condition.call());
    }

    /** Taps a view and returns the text of the toast that it leads to. */
    static String tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return waitForToast();
    }

    /** The text of the next toast shown. */
    static String waitForToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Does the step with the phone offline, every connection refused, and returns the toast it leads to. */
    static String offline(Runnable step) throws Exception {
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "1");
        try {
            step.run();
            return waitForToast();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** As after Android restarted the app's process: the callbacks that earlier sign-in and pay calls kept are gone. */
    static void restartProcess() throws Exception {
        for (Field callback : new Field[]{WXEntryActivity.class.getDeclaredField("wxRequest"),
                WXPayEntryActivity.class.getDeclaredField("wxResponse")}) {
            callback.setAccessible(true);
            callback.set(null, null);
        }
    }

    static Intent waitForStartedActivity() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app()).getNextStartedActivity();
    }
}
