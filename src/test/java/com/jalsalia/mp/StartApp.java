/*
 * Walks through the app's start screen by screen and prints what the first and last screens show,
 * instead of asserting. It starts the server and builds SplashActivity with the choreographer
 * paused. Then, for twenty rounds, it runs the main looper for a second plus a 200 ms
 * TestApp.pause, and builds whatever activity the current screen has started from that intent. The
 * final screen and the latest toast, if there is one, are printed last. print and texts produce
 * the dump as a depth-first walk over the decor view that skips hidden subtrees.
 */
package com.jalsalia.mp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsalia.mp.view.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): MPApplication and the launcher SplashActivity run in Robolectric
 * against the stand-in server; it follows the screens the app opens and prints the one reached.
 * Not part of the test suite; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The returned server is not kept; the call is made to set the device and process state
        // and start the server.
        TestApp.server();
        // the splash's animation is held for the first look, as a person sees it at the start
        ShadowChoreographer.setPaused(true);
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        // Released after the first print, so animations run during the rounds below.
        ShadowChoreographer.setPaused(false);
        // Twenty rounds of about 1.2 s each give roughly 24 s of looper time. A screen started
        // during the last round is not built before the final print.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TestApp.pause(200);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    // The class name comes from the started intent. asSubclass throws
                    // ClassCastException for a class that is not an Activity instead of building
                    // it.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        print(screen);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // An invisible or gone view returns before its children are visited, so nothing beneath it
        // is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("  field: " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Support-library widgets print under the platform name; for example,
            // AppCompatTextView prints as TextView.
            System.out.println("  " + view.getClass().getSimpleName().replace("AppCompat", "") + ": " + ((TextView) view).getText());
        } else if (view.getId() == R.id.iv_verification_code) {
            // This branch is reached only by views that are neither EditText nor a TextView with
            // text. So the captcha ImageView reports whether its picture has loaded.
            System.out.println("  captcha image: " + (((android.widget.ImageView) view).getDrawable() != null ? "shown" : "none"));
        }
        // Children are visited after the parent is printed, which gives the dump in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
