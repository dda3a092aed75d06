/*
 * Signs in through LoginActivity under Robolectric against the server object from TestApp.server()
 * and checks which screen follows and what gets saved. A one-store account goes straight to
 * MainActivity, with store and user saved in shared preferences and the server session bound to
 * that store. Accounts with several passports or stores first pass a dialog that TestApp.confirm
 * accepts by its fragment tag. A guarded account goes through ChallengeActivity, whose result is
 * handed back to the login screen. Form errors are read from the latest toast, and effects that
 * arrive later are polled with TestApp.waitFor.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.view.activity.ChallengeActivity;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Robolectric supplies the Android framework on the JVM, so activities are built with
 * Robolectric.buildActivity and started intents are read from shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void passwordLoginWithOneStoreOpensMain() {
        // Kept so the test can inspect the server's session list and push device map after signing
        // in.
        StandInServer server = TestApp.server();
        LoginActivity login = TestApp.login("shop");
        // The intent the login screen starts must name MainActivity, because the shop account has
        // exactly one store here.
        Intent main = TestApp.next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        android.content.SharedPreferences prefs = TestApp.prefs();
        // Store 8001 and user 10001 belong to the shop account, so all three saved values must
        // match it.
        assertEquals("8001", prefs.getString("login_store_id", ""));
        assertEquals("城南旗舰店", prefs.getString("login_store_name", ""));
        assertEquals("10001", prefs.getString("login_user_id", ""));
        // Finds the server session whose supToken equals the saved one and checks that it is bound
        // to store 8001; if no session matches, the loop asserts nothing.
        for (standin.Accounts.Session session : server.accounts.sessions) {
            if (session.supToken.equals(prefs.getString("login_sup_token", ""))) assertEquals("8001", session.store.storeId);
        }
        String pushId = DeviceUtils.getPushDeviceId();
        // Push registration completes later, so the test polls until the push device id is on the
        // server and mapped to user 10001.
        TestApp.waitFor(() -> server.push.devices.containsKey(pushId) && "10001".equals(server.push.devices.get(pushId).get("user_id")));
    }

    @Test
    public void aPushJumpThatOpenedTheLoginScreenGoesOnToMain() {
        // Builds the intent a push notification would deliver to the login screen: jump type 2, a
        // message route and the message id.
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("TAG_JUMP_TYPE", 2).putExtra("jump_url", "/message/m1").putExtra("message_id", "m1");
        Intent main = TestApp.next(TestApp.login("shop", pushed));
        // The jump extras must survive login onto the MainActivity intent; the default of -99
        // makes a dropped extra fail the assertion.
        assertEquals(2, main.getIntExtra("TAG_JUMP_TYPE", -99));
        assertEquals("/message/m1", main.getStringExtra("jump_url"));
    }

    @Test
    public void wrongCaptchaShowsServerMessageAndNewCaptcha() {
        StandInServer server = TestApp.server();
        // Built directly instead of through TestApp.login so the form can be filled in by hand.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String deviceId = DeviceUtils.getDeviceUuid().toString();
        android.widget.ImageView captcha = login.findViewById(R.id.iv_verification_code);
        // The captcha image loads asynchronously; once its drawable is set, the server has issued
        // a captcha for this device id.
        TestApp.waitFor(() -> captcha.getDrawable() != null);
        // Remembers the issued captcha so that a refresh can be detected later.
        String first = server.accounts.captchaFor(deviceId);
        ((com.jalsalia.mp.view.widget.ClearEditText) login.findViewById(R.id.cet_account)).setText("shop");
        ((com.jalsalia.mp.view.widget.ClearEditText) login.findViewById(R.id.cet_password)).setText("123456");
        ((com.jalsalia.mp.view.widget.ClearEditText) login.findViewById(R.id.cet_verification_code)).setText("0000x");
        // The captcha 0000x does not match the issued one, so the server must reject the login.
        login.findViewById(R.id.btn_login).performClick();
        // The toast text is the server's error message, not a local check.
        TestApp.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection the screen must request a new captcha, so the server's value for
        // this device becomes non-null and different from the first.
        TestApp.waitFor(() -> server.accounts.captchaFor(deviceId) != null && !server.accounts.captchaFor(deviceId).equals(first));
    }

    @Test
    public void emptyPasswordIsCaughtOnScreen() {
        TestApp.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((com.jalsalia.mp.view.widget.ClearEditText) login.findViewById(R.id.cet_account)).setText("shop");
        login.findViewById(R.id.btn_login).performClick();
        // Asserted at once, without waitFor: the empty password has to be rejected within the
        // click itself, before any request is sent.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onePassportGoesThroughTheChallengePage() throws Exception {
        LoginActivity login = TestApp.login("guarded");
        Intent challenge = TestApp.next(login);
        // The guarded account must be sent to the challenge page instead of the main screen.
        assertEquals(ChallengeActivity.class.getName(), challenge.getComponent().getClassName());
        ChallengeActivity page = Robolectric.buildActivity(ChallengeActivity.class, challenge).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        // The challenge WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Robolectric's WebView renders nothing, so the test fetches the last requested URL
        // itself.
        String url = shadowOf(webView).getLastLoadedUrl();
        // the page, fetched as the WebView would, leads on to the callback with the token
        String html;
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The first href in the fetched page is taken as the callback link that carries the token.
        Matcher next = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(next.find());
        // Passes that link to the page's own WebViewClient, as if the page had followed it; the
        // client must recognise the callback and finish the activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next.group(1));
        assertTrue(page.isFinishing());
        // Robolectric does not carry an activity result back on its own, so ChallengeActivity's
        // result code and data are handed to the login screen against the challenge intent.
        shadowOf(login).receiveResult(challenge, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(MainActivity.class.getName(), TestApp.next(login).getComponent().getClassName());
        // Store 8301 is the guarded account's store.
        assertEquals("8301", TestApp.prefs().getString("login_store_id", ""));
    }

    @Test
    public void severalPassportsOfferAPickerThenATrustedPassportLogsIn() {
        LoginActivity login = TestApp.login("multi");
        // The multi account has several passports, so a picker with the tag accountList appears
        // and is confirmed before MainActivity opens.
        TestApp.confirm(login, "accountList");
        assertEquals(MainActivity.class.getName(), TestApp.next(login).getComponent().getClassName());
        // Store 8401 is saved after the picker is confirmed.
        assertEquals("8401", TestApp.prefs().getString("login_store_id", ""));
    }

    @Test
    public void severalStoresOpenTheChooser() {
        LoginActivity login = TestApp.login("chain");
        // The chain account has several stores, so the storeList chooser must be confirmed; store
        // 8101 is expected after confirming it.
        TestApp.confirm(login, "storeList");
        assertEquals(MainActivity.class.getName(), TestApp.next(login).getComponent().getClassName());
        assertEquals("8101", TestApp.prefs().getString("login_store_id", ""));
    }

    @Test
    public void noStoreShowsTheTip() {
        TestApp.login("nostore");
        // The no-store tip appears later, so it is polled.
        TestApp.waitFor(() -> "该账号下没有店铺".equals(ShadowToast.getTextOfLatestToast()));
        // The supToken is still saved, which shows that sign-in itself succeeded before the store
        // check stopped it.
        assertNotEquals("", TestApp.prefs().getString("login_sup_token", ""));
    }
}
