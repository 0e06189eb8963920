/*
 * Drives ViewAlphaAnimationManager under Robolectric by stepping each started animation by hand,
 * and checks when the view's visibility changes and when the show and hide listeners fire. A
 * fade-out keeps the view visible until its last frame, and a fade-in makes it visible as soon as
 * it starts.
 */
package com.lanvonix.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.Transformation;

import com.lanvonix.yangtuo.tools.ViewAlphaAnimation.AnimationStateNotification;
import com.lanvonix.yangtuo.tools.ViewAlphaAnimation.ViewAlphaAnimationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewAlphaAnimationManagerTest {
    /**
     * Both listeners write into the one list passed in, so a single list records the order of
     * start and end calls across show and hide.
     */
    private static AnimationStateNotification record(final List<String> calls, final String name) {
        return new AnimationStateNotification() {
            @Override
            public void AnimationStart() {
                calls.add(name + " start");
            }

            @Override
            public void AnimationEnd() {
                calls.add(name + " end");
            }
        };
    }

    /** Runs the view's current animation to the given time, as drawing frames would. */
    private static void runTo(View view, long time) {
        // Android sets the start time of an animation left to start on its first frame at the
        // first call, so runTo(view, 0) starts the fade at 0 and later times count from there.
        view.getAnimation().getTransformation(time, new Transformation());
        // Idling the main looper lets anything the animation or the manager posted there run
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fadeOutHidesTheViewWhenItEndsAndFadeInShowsIt() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> calls = new ArrayList<String>();
        ViewAlphaAnimationManager manager = new ViewAlphaAnimationManager(view, true, record(calls, "show"), record(calls, "hide"));

        manager.hide();
        runTo(view, 0);
        // At 250 the fade-out is under way, so only its start has been reported and the view is
        // still visible.
        runTo(view, 250);
        assertEquals(List.of("hide start"), calls);
        assertEquals(View.VISIBLE, view.getVisibility());
        runTo(view, 500);
        assertEquals(List.of("hide start", "hide end"), calls);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(manager.isShow());

        manager.show();
        // This one step starts the fade-in at 1000, and the view must already be visible then, not
        // only at the end at 1500.
        runTo(view, 1000);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(manager.isShow());
        runTo(view, 1500);
        assertEquals(List.of("hide start", "hide end", "show start", "show end"), calls);
    }

    @Test
    public void viewBuiltHiddenFadesInToFullyShown() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        ViewAlphaAnimationManager manager = new ViewAlphaAnimationManager(view, false);
        assertEquals(View.INVISIBLE, view.getVisibility());

        manager.show();
        runTo(view, 0);
        runTo(view, 500);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
