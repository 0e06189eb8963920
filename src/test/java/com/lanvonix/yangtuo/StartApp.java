/*
 * Starts the app in Robolectric the way a launcher would, through the manifest's launch intent, on
 * a 393x851 dp xxhdpi screen with native graphics so views really draw. After idling the main
 * looper it walks the window's view tree, printing visible texts and content descriptions. It then
 * renders the decor view to a bitmap and saves it as a PNG under target. AppServer is started
 * first, so a launcher screen that makes requests has a backend.
 */
package com.lanvonix.yangtuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;

/**
 * The app's start, in its host: does the phone's part by starting the manifest's launcher activity
 * on a phone-sized screen, then prints the texts on the screen and writes target/start-screen.png.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppServer.start();
        // getLaunchIntentForPackage finds the MAIN/LAUNCHER activity in the manifest, so the run
        // follows whatever class the manifest names.
        Intent launch = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view gets a measured size to draw at.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Idling runs work posted during start-up, such as layout passes or a started activity,
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + launcher.getSimpleName() + ":");
        printTexts(screen);
        // The bitmap matches the decor view in pixels: 393 dp at xxhdpi (3x) is 1179 px wide and
        // 851 dp is 2553 px high.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view stops the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without text, such as images or empty TextViews, print their content description
        // in brackets when they have one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        // The recursion is depth-first, so texts print in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
