/*
 * Shows a short toast; the caller must be on a thread with a looper, normally the main thread.
 */
package com.lanvonix.yangtuo.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void normalToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
