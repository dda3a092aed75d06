/*
 * Robolectric tests of what happens around a login, driven through the server from
 * TestApp.server(). afterSplash runs the splash screen and gives the class of the activity it
 * starts next, which shows whether the saved login in the default preferences (login_user_id,
 * login_sup_token) led to the main screen or to login. The logout tests expire the server's
 * sessions after login and check that the saved keys are emptied. The crash-log test writes a log
 * before calling the application's onCreate again.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.util.LogPathUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.activity.SplashActivity;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.synerel.mchat.MChatGlobal;
import com.synerel.mchat.services.MChatService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** What happens around a login: auto login at the splash, the forced logout, crash logs. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private static String afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // TestApp.next gives the intent of the activity the splash starts next.
        return TestApp.next(splash).getComponent().getClassName();
    }

    @Test
    public void savedLoginLogsInAtTheSplashAndStartsChat() {
        TestApp.next(TestApp.login("shop"));
        // The saved sup token must reach the chat module, and its service must have started.
        assertEquals(TestApp.prefs().getString("login_sup_token", ""), MChatGlobal.INSTANCE.getSupToken());
        assertEquals(MChatService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), afterSplash());
    }

    @Test
    public void unknownTokenAtTheSplashShowsTheMessageAndLogin() {
        TestApp.server();
        SpUtils.getDefault().putString("login_user_id", "10001", true);
        // The server does not know this token, so the splash clears the way to login with the
        // expiry message.
        SpUtils.getDefault().putString("login_sup_token", "no-such-token", true);
        assertEquals(LoginActivity.class.getName(), afterSplash());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkAtTheSplashShowsTheToastAndLogin() {
        TestApp.server();
        SpUtils.getDefault().putString("login_user_id", "10001", true);
        SpUtils.getDefault().putString("login_sup_token", "any", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the splash see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(LoginActivity.class.getName(), afterSplash());
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredSessionForcesTheLogout() {
        StandInServer server = TestApp.server();
        Intent intent = TestApp.next(TestApp.login("shop"));
        int sessions = server.accounts.sessions.size();
        server.accounts.expireSessions("shop");
        // Confirms the expiry removed sessions, so the logout below comes from it.
        assertTrue(server.accounts.sessions.size() < sessions);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(LoginActivity.class.getName(), TestApp.next(main).getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Both saved login keys are emptied to "".
        assertEquals("", TestApp.prefs().getString("login_user_id", ""));
        assertEquals("", TestApp.prefs().getString("login_sup_token", ""));
    }

    @Test
    public void anExpiredSessionFoundAfterTheMainScreenWentStillOpensLogin() {
        StandInServer server = TestApp.server();
        Intent intent = TestApp.next(TestApp.login("shop"));
        server.accounts.expireSessions("shop");
        // the main screen is destroyed before the answers arrive, as when the system reclaims it
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Destroyed before the server's answers arrive; with no main screen and no top activity
        // left, the expired session must still open login.
        main.pause().stop().destroy();
        assertNull(MainActivity.getInstance());
        assertNull(BaseActivity.topActivity());
        Intent login = TestApp.next(main.get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", TestApp.prefs().getString("login_user_id", ""));
    }

    @Test
    public void aCrashLogLeftBehindIsUploadedAtTheNextStart() throws Exception {
        StandInServer server = TestApp.server();
        File log = new File(LogPathUtils.getLogDir(), "error.txt");
        log.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(log)) {
            // The five dashes lead the entry; the uploaded error_logger holds only the text after
            // them.
            out.write("-----java.lang.IllegalStateException: broken at start".getBytes("UTF-8"));
        }
        ((MPApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The upload deletes the file, and the server must have recorded the entry.
        TestApp.waitFor(() -> !log.exists());
        TestApp.waitFor(() -> {
            for (Map<String, Object> entry : server.accounts.errorLogs) {
                if ("java.lang.IllegalStateException: broken at start".equals(entry.get("error_logger"))) return true;
            }
            return false;
        });
        assertFalse(log.exists());
    }
}
