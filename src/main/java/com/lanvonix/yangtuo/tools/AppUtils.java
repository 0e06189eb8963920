/*
 * Static helpers that read the screen size and the status-bar height, in pixels, from the
 * context's resources.
 */
package com.lanvonix.yangtuo.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class AppUtils {
    /**
     * 屏幕的宽高（像素）
     */
    public static Point getDeviceScreen(Context context) {
        // widthPixels and heightPixels follow the current configuration, so the Point's values
        // swap when the device rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 状态栏高度（像素），系统没有这个尺寸时为0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, and the check below turns
        // that into a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
