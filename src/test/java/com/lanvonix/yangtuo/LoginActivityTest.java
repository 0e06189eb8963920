/*
 * Robolectric tests of LoginActivity, the screen opened before sign-in. open(n) grants the first n
 * entries of ASKED to the app, then builds and starts the activity, so each test controls which
 * permissions the activity finds missing. The tests cover logo sizing and the permission request
 * at launch, and how permission results forwarded by the activity reach a PermissionHelper
 * callback. They also check the jump to WebViewMainActivity when a password_token is stored and
 * the two buttons that open LoginMainActivity.
 */
package com.lanvonix.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lanvonix.yangtuo.tools.Helper.LocalStorageHelper;
import com.lanvonix.yangtuo.tools.PermissionGroup.PermissionCheckEvent;
import com.lanvonix.yangtuo.tools.PermissionGroup.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Order matters: open grants from the front, so open(3) leaves only WRITE_EXTERNAL_STORAGE
     * ungranted.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static LoginActivity open(int granted) {
        for (int i = 0; i < granted; i++) {
            shadowOf(Screens.app()).grantPermissions(ASKED[i]);
        }
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void landingScreenSizesTheLogoAndAsksForWhatItLacks() {
        LoginActivity activity = open(3);
        // The logo side is expected to be 33% of the screen width, truncated to int; on a 320 px
        // wide screen that is 320 * 0.33 = 105.6, so 105.
        int third = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.33);
        assertEquals(third, activity.findViewById(R.id.tempImg).getLayoutParams().width);
        assertEquals(third, activity.findViewById(R.id.tempImg).getLayoutParams().height);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // With the first three granted, the request must name only the missing one, so the
        // activity asks just for what it lacks.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(1, asked.requestedPermissions.length);

        // With all four granted, no request is made at all.
        assertNull(shadowOf(open(4)).getLastRequestedPermission());
    }

    @Test
    public void forwardedGrantOrDenialRunsTheMatchingCallbackOnce() {
        // The three answers are granted, denied, and an empty array as when a request is
        // cancelled; the empty case must count as denied.
        int[][] answers = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}, {}};
        String[] expected = {"granted", "denied", "denied"};
        for (int i = 0; i < answers.length; i++) {
            LoginActivity activity = open(4);
            final List<String> calls = new ArrayList<String>();
            PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA, new PermissionCheckEvent() {
                @Override
                public void permissionSuccess() {
                    calls.add("granted");
                }

                @Override
                public void permissionFailed() {
                    calls.add("denied");
                }
            });
            int code = shadowOf(activity).getLastRequestedPermission().requestCode;
            String[] asked = {Manifest.permission.CAMERA};
            // The same result is delivered twice, and the expected list holds one entry, so a
            // second run of the callback would fail the test.
            activity.onRequestPermissionsResult(code, asked, answers[i]);
            activity.onRequestPermissionsResult(code, asked, answers[i]);
            // Idling lets any callback posted to the main looper run before the list is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(expected[i]), calls);
        }
    }

    @Test
    public void storedTokenGoesStraightToTheMainScreen() {
        // A stored password_token, here just "t", is enough for LoginActivity to skip sign-in;
        // commit makes it readable before the activity starts.
        LocalStorageHelper.getStorage(Screens.app()).edit().putString("password_token", "t").commit();
        open(4);
        // getNextStartedActivity also removes the intent from the shadow's queue.
        assertEquals(WebViewMainActivity.class.getName(),
                shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginButtonAndRegisterLinkOpenPhoneSignIn() {
        LoginActivity activity = open(4);
        // Each click's intent is consumed in turn, so the second pass checks the register link and
        // not the login button's leftover intent.
        for (int id : new int[]{R.id.login_Btn, R.id.registerBtn}) {
            activity.findViewById(id).performClick();
            assertEquals(LoginMainActivity.class.getName(),
                    shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
