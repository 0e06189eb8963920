/*
 * Wraps Android runtime permission requests so callers pass code to run on grant or denial instead
 * of handling the system result themselves. runOnPermissionGranted either posts the grant code
 * straight away or stores both runnables in two static maps under a fresh request code and asks
 * the system. The hosting activity must forward its onRequestPermissionsResult here, which looks
 * up that code, posts one runnable and drops both. checkPermission adapts a PermissionCheckEvent
 * to this flow. All state is static and shared by every caller.
 */
package com.lanvonix.yangtuo.tools.PermissionGroup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Hashtable;
import java.util.Map;

public class PermissionHelper {
    /**
     * Pending callbacks keyed by request code; Hashtable rejects null values, so both runnables
     * must be non-null whenever a request is actually made.
     */
    private static Map<Integer,Runnable> mRunnableOnPermissionGranted = new Hashtable<Integer,Runnable>();
    private static Map<Integer,Runnable> mRunnableOnPermissionDenied = new Hashtable<Integer,Runnable>();
    /**
     * Next request code to hand out; it only increases, so each pending request gets its own key.
     */
    private static int mRequestCode = 0;
    /**
     * 判断是否有权限
     * @param context	android.content.Context
     */
    public static boolean isPermissionGranted(final Context context, String... permissions) {
        // Every listed permission must be granted: one denial returns false, and an empty list
        // returns true.
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
                return false;
        return true;
    }
    /**
     * 通过了或拒绝了权限后执行想要执行的代码
     * @param activity	android.app.Activity
     * @param runnableOnPermissionGranted	通过权限后想要执行的代码
     * @param runnableOnPermissionDenied	拒绝权限后想要执行的代码
     */
    public static void runOnPermissionGranted(final Activity activity, Runnable runnableOnPermissionGranted,
                                              Runnable runnableOnPermissionDenied, String... permissions) {
        if (PermissionHelper.isPermissionGranted(activity, permissions)) {
            // Posted to the main looper rather than run inline, so the callback runs later on the
            // main thread, just as it does after a request.
            new Handler(Looper.getMainLooper()).post(runnableOnPermissionGranted);
        } else {
            mRunnableOnPermissionGranted.put(mRequestCode,runnableOnPermissionGranted);
            mRunnableOnPermissionDenied.put(mRequestCode,runnableOnPermissionDenied);
            ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
            // Incremented only after the request, so the code just sent stays tied to the
            // runnables stored under it.
            mRequestCode++;
        }
    }
    /**
     * 权限请求结果响应，请用在activity的重写方法中
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Codes not issued here are ignored, as is a second delivery for a code already handled
        // and removed.
        if(mRunnableOnPermissionGranted.containsKey(requestCode)){
            // An empty result array counts as denial; a mixed result such as {GRANTED, DENIED}
            // also leads to the denied runnable.
            boolean isAllGranted = grantResults.length == 0?false:true;
            for (int result:grantResults)
            {
                if (result == PackageManager.PERMISSION_DENIED){
                    isAllGranted = false;
                }
            }
            // If all permissions are granted
            if (isAllGranted) {
                new Handler(Looper.getMainLooper()).post(mRunnableOnPermissionGranted.get(requestCode));
            } else {
                new Handler(Looper.getMainLooper()).post(mRunnableOnPermissionDenied.get(requestCode));
            }
            // Both entries are removed whichever runnable ran, so the maps keep nothing once a
            // request is answered.
            mRunnableOnPermissionGranted.remove(requestCode);
            mRunnableOnPermissionDenied.remove(requestCode);
        }
    }
    /**
     * 没有指定权限时请求权限，通过/拒绝后回调event；已有权限时不做任何事
     * @param event 存在于上层代码的权限通过/拒绝事件
     */
    public static void checkPermission(final Activity activity, final String permissionName, final PermissionCheckEvent event){
        // When the permission is already held nothing happens, so neither event method is called.
        if (isPermissionGranted(activity,permissionName)==false){
            runOnPermissionGranted(activity, new Runnable() {
                @Override
                public void run() {
                    event.permissionSuccess();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    event.permissionFailed();
                }
            }, permissionName);
        }
    }
}
