/*
 * Drives a first launch in Robolectric: the splash screen shows the app name, starts LoginActivity
 * after its delay, and the login screen loads a captcha image from the server that
 * TestApp.server() starts. Tapping the image must make the server hold a different captcha for the
 * same device id, which the test reads back through the server's accounts.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashToLoginTest {

    @Test
    public void newUserGoesFromSplashToLoginWithCaptcha() {
        standin.StandInServer server = TestApp.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("商家助手", ((TextView) splash.findViewById(R.id.tv_app_name)).getText().toString());
        // Moves the main looper three seconds ahead so the splash's delayed start of the next
        // screen can fire. The next line finds that intent only if the delay falls within this
        // span.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent, so any extras it carries reach LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        final ImageView captcha = login.findViewById(R.id.iv_verification_code);
        // The captcha comes over the network. waitFor runs the looper until the image has a
        // drawable, and fails after ten seconds.
        TestApp.waitFor(() -> captcha.getDrawable() != null);
        assertNotNull(login.findViewById(R.id.btn_login));
        // tapping the image fetches a new captcha
        String deviceId = com.jalsalia.mp.util.DeviceUtils.getDeviceUuid().toString();
        // Read before the tap, so the wait below can tell when a new captcha has replaced this
        // one.
        String first = server.accounts.captchaFor(deviceId);
        captcha.performClick();
        TestApp.waitFor(() -> !first.equals(server.accounts.captchaFor(deviceId)));
    }
}
