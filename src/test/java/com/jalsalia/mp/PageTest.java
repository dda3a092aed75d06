/*
 * Exercises CommonWebActivity, which hosts the web pages, together with MainActivity's push
 * routing. Pages are built from an intent whose TAG_URL is a route under the local bundle index
 * URL. The tests check WebView settings, which URLs the WebViewClient lets through, back-key
 * history, the failed-load view, and the mpapp JavaScript interface. The bridge helper calls
 * callBackClient by reflection with a key and a JSON parameter, and outcomes are read from its
 * return value, the next started or stopped component, the saved preferences or the server's
 * records.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.util.StoragePathUtils;
import com.jalsalia.mp.view.activity.AttachmentActivity;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.activity.PushSwitchActivity;
import com.jalsalia.mp.view.activity.ThirdPartWebActivity;
import com.jalsalia.mp.view.activity.UploadPicActivity;
import com.jalsalia.mp.view.widget.webview.CommonWebPage;
import com.jalsalia.mp.zxing.activity.CaptureActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.Workbench;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    private static CommonWebActivity page(Intent intent) {
        // setup runs the full start lifecycle, so the WebView has already been asked to load
        // TAG_URL.
        return Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
    }

    /** Calls mpapp.callBackClient as the page's script would. */
    private static String bridge(CommonWebActivity page, String key, String param) throws Exception {
        WebView webView = page.findViewById(R.id.webView);
        // Robolectric's WebView shadow keeps each added JavaScript interface by name, so the
        // object can be fetched without running script.
        Object mpapp = shadowOf(webView).getJavascriptInterface("mpapp");
        // getDeclaredMethod only finds a method declared on the object's own class, and
        // setAccessible allows the call even if that class is not public.
        Method call = mpapp.getClass().getDeclaredMethod("callBackClient", String.class, String.class);
        call.setAccessible(true);
        String answer = (String) call.invoke(mpapp, key, param);
        // The 50 ms pause gives work the call posts a chance to run before the caller checks its
        // effects.
        TestApp.pause(50);
        return answer;
    }

    @Test
    public void aMessagePageOpensOnTheLocalBundleMarksItReadAndGoesBackThenCloses() {
        StandInServer server = TestApp.server();
        Workbench.Message message = new Workbench.Message("m7", "退款申请", "/message/m7");
        // Store 8001 is the shop account's store, so the message is added there before sign-in.
        server.workbench.store("8001").messages.add(message);
        MainActivity main = TestApp.main("shop");
        // Waits until the page bundle has been written to the H5 folder, so local index URLs point
        // at an existing file.
        TestApp.waitFor(() -> new File(StoragePathUtils.getH5Dir(), "index.html").exists());
        Intent intent = new Intent(main, CommonWebActivity.class);
        intent.putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + message.url);
        intent.putExtra("TAG_MESSAGE_ID", message.msgId);
        CommonWebActivity page = page(intent);
        WebView webView = page.findViewById(R.id.webView);
        // The route appended to the local index URL ends up as a hash route, for example
        // /H5/index.html#/message/m7.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/H5/index.html#/message/m7"));
        // Opening the page with TAG_MESSAGE_ID must mark the message read on the server.
        TestApp.waitFor(() -> message.read);
        // the page moves on within the bundle, as its links would
        shadowOf(webView).pushEntryToHistory(ServerConfig.getLocalIndexUrl() + message.url);
        // Two history entries let the WebView go back, so the back key goes back in history
        // instead of closing the page.
        shadowOf(webView).pushEntryToHistory(ServerConfig.getLocalIndexUrl() + "/message/m7/detail");
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        // The back key went back exactly once in the WebView and left the activity open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        page.onBackPressed();
        // onBackPressed closes the page instead of using the WebView history.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageTakesSecureContentAndBundleFilesOnlyAndShowsAFailedFirstLoad() throws Exception {
        Intent intent = new Intent(TestApp.main("shop"), CommonWebActivity.class);
        intent.putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + "/goods");
        CommonWebActivity page = page(intent);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Pages loaded from files may not read other origins.
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // a link leaves the bundle's folder through its parent, or names the folder in its query
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String shown = shadowOf(webView).getLastLoadedUrl();
        // The bundle folder as a file URL with host localhost, the form the client is checked
        // against.
        String bundle = "file://localhost" + StoragePathUtils.getH5Dir();
        // Neither link may load: the first leaves the folder through parent steps into
        // shared_prefs, and the second lies outside the folder but contains the folder path in its
        // query.
        client.shouldOverrideUrlLoading(webView, bundle + "/../../shared_prefs/mp_sp.xml");
        client.shouldOverrideUrlLoading(webView, "file://localhost/data/page.html?" + StoragePathUtils.getH5Dir());
        // The last loaded URL is unchanged, which shows that both links were refused.
        assertEquals(shown, shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, bundle + "/index.html#/orders");
        // A link inside the bundle folder is loaded as given, hash route included.
        assertEquals(bundle + "/index.html#/orders", shadowOf(webView).getLastLoadedUrl());
        // a first load that fails before any page was committed shows the failed view
        CommonWebPage content = page.findViewById(R.id.content_view);
        // failedView is a private field of CommonWebPage, read by reflection through
        // TestApp.field.
        View failed = (View) TestApp.field(CommonWebPage.class, "failedView").get(content);
        // Error -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for a new WebView that has never
        // committed a page.
        client.onReceivedError(new WebView(page), -2, "net::ERR_NAME_NOT_RESOLVED", "https://m.shop.example/goods");
        assertEquals(View.VISIBLE, failed.getVisibility());
    }

    @Test
    public void theBridgeAnswersTheGetKeys() throws Exception {
        Intent intent = new Intent(TestApp.main("shop"), CommonWebActivity.class);
        intent.putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + "/goods");
        CommonWebActivity page = page(intent);
        assertEquals("8001", bridge(page, "GET_STORE_ID", null));
        assertEquals("城南旗舰店", bridge(page, "GET_STORE_NAME", null));
        assertEquals("https://app.shop.example/", bridge(page, "GET_IP_PORT", null));
        // The permission answer is a JSON array held in a string.
        assertEquals("[\"/tradeSummary\"]", bridge(page, "GET_PERMISSION", null));
        // Both tokens are answered from the values saved at sign-in.
        assertEquals(TestApp.prefs().getString("login_sup_token", ""), bridge(page, "GET_SUP_TOKEN", null));
        assertEquals(TestApp.prefs().getString("mobile_token", ""), bridge(page, "GET_MOBILE_TOKEN", null));
        assertEquals("shop", bridge(page, "GET_USER_NAME", null));
    }

    @Test
    public void theBridgeActionsOpenTheirScreensAndReport() throws Exception {
        StandInServer server = TestApp.server();
        MainActivity main = TestApp.main("shop");
        Intent intent = new Intent(main, CommonWebActivity.class);
        intent.putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + "/work_order/list");
        CommonWebActivity page = page(intent);
        // Each row holds a bridge key, its JSON parameter or null, and the activity class it must
        // start.
        String[][] opens = {
                {"OPEN_THIRD_PRAT_WEB", "{\"url\":\"https://www.store.example/help\"}", ThirdPartWebActivity.class.getName()},
                {"INTO_UPLOAD_PHOTO", "{\"uploadType\":\"0\"}", UploadPicActivity.class.getName()},
                {"OPEN_ATTACHENT", "{\"title\":\"附件\",\"urls\":\"[]\"}", AttachmentActivity.class.getName()},
                {"INTO_SCAN", null, CaptureActivity.class.getName()},
                {"OPEN_PUSH_SETTING", null, PushSwitchActivity.class.getName()}};
        for (String[] open : opens) {
            bridge(page, open[0], open[1]);
            Intent next = shadowOf(page).getNextStartedActivity();
            // The key is the assertion message, so a failure names the row.
            assertEquals(open[0], open[2], next.getComponent().getClassName());
        }
        bridge(page, "OPEN_BROWSER", "{\"url\":\"https://www.store.example/\"}");
        // OPEN_BROWSER hands the URL to an outside app through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        bridge(page, "VA_SEND", "{\"type\":\"2\",\"activity\":\"order_export\",\"activity_property\":\"{}\"}");
        // VA_SEND forwards the event to the server's tracking records, which are polled by
        // activity name.
        TestApp.waitFor(() -> server.tracking.stream().anyMatch(e -> "order_export".equals(e.get("activity"))));
        bridge(page, "JS_ERROR_HANDLER", "{\"error\":\"TypeError: x is undefined\"}");
        // JS_ERROR_HANDLER sends the error text, and the server stores it under error_logger.
        TestApp.waitFor(() -> server.accounts.errorLogs.stream().anyMatch(e -> "TypeError: x is undefined".equals(e.get("error_logger"))));
        bridge(page, "CLOSE_UPLOAD_PHOTO", null);
        // CLOSE_UPLOAD_PHOTO must stop PicUploadService.
        assertEquals(com.jalsalia.mp.service.PicUploadService.class.getName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        bridge(page, "CLOSE_PAGE", null);
        // CLOSE_PAGE finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void reLoginFromAPageClearsTheLoginAndOpensLogin() throws Exception {
        MainActivity main = TestApp.main("shop");
        Intent intent = new Intent(main, CommonWebActivity.class);
        intent.putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + "/goods");
        CommonWebActivity page = page(intent);
        bridge(page, "RE_LOGIN", null);
        // RE_LOGIN clears the saved supToken, checked right after the bridge pause, and then
        // starts LoginActivity.
        assertEquals("", TestApp.prefs().getString("login_sup_token", ""));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPushJumpOpensTheServiceTabOrThePage() {
        // Reuses the intent login produced for MainActivity, so it carries the login extras.
        Intent intent = TestApp.next(TestApp.login("shop"));
        // Jump type 100 must select the service tab.
        intent.putExtra("TAG_JUMP_TYPE", 100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestApp.pause(200);
        assertTrue(main.findViewById(R.id.tv_service).isSelected());
        // Jump type 3 with a jump_url must open CommonWebActivity, whose TAG_URL ends in the hash
        // route #/message/m9.
        Intent withPage = new Intent(intent).putExtra("TAG_JUMP_TYPE", 3).putExtra("jump_url", ServerConfig.getLocalIndexUrl() + "/message/m9");
        MainActivity second = Robolectric.buildActivity(MainActivity.class, withPage).setup().get();
        Intent web = TestApp.next(second);
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("TAG_URL").endsWith("#/message/m9"));
    }
}
