/*
 * Checks the app-update flow end to end against the server's releases. It covers a manual check
 * from the main screen, the UpdateActivity download dialog, installing through a content URI,
 * cancelled and broken downloads, the prompt limit after three cancels, and fetching and unpacking
 * the H5 bundle through DownloadH5Service. Tests publish a release, trigger a check, and follow
 * the intents the application starts: nextStarted waits for them, updateScreen opens them, and
 * dialog finds the download dialog by its "download" tag. Several tests publish code 24, "2.6.2",
 * with an empty package before they end, so later checks find no newer version.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.jalsalia.mp.service.DownloadH5Service;
import com.jalsalia.mp.update.view.UpdateActivity;
import com.jalsalia.mp.util.StoragePathUtils;
import com.jalsalia.mp.util.UpdateCancelUtils;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.widget.MPProgressView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Releases;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The package the server serves. Downloads are compared with it byte for byte, and the slow
     * host sends exactly these 22 bytes as its first part.
     */
    private static final byte[] APK = "PK-the-new-app-package".getBytes(StandardCharsets.UTF_8);

    /**
     * Polls the application's record of started activities until one appears, and returns the
     * oldest one not yet taken.
     */
    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static UpdateActivity updateScreen(Intent intent) {
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        // The short pause lets the download dialog attach before callers look it up by tag.
        TestApp.pause(100);
        return update;
    }

    /**
     * Null until the update screen has added its dialog under this tag.
     */
    private static DialogFragment dialog(UpdateActivity update) {
        return (DialogFragment) update.getSupportFragmentManager().findFragmentByTag("download");
    }

    /** Signs in, publishes a new version, and checks from the personal centre: the update screen it opens. */
    private static Intent manualCheckFinds(StandInServer server, int code, String name, String notes) {
        // Signing in can start screens of its own. Clearing the started activities before the
        // release is published keeps nextStarted from returning one of them.
        MainActivity main = TestApp.main("shop");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        server.releases.releaseApp(code, name, notes, false, APK);
        // Message 2 on the main screen runs the manual update check. Its result is an update
        // screen, or a toast as in theManualCheckSaysLatestOrFailed.
        main.postEmptyMessage(2);
        return nextStarted();
    }

    @Test
    public void theManualCheckShowsANewVersionDownloadsAndInstallsIt() throws Exception {
        // Code 25, name 2.7.0 and the notes are published. The name and notes must appear in the
        // dialog below.
        UpdateActivity update = updateScreen(manualCheckFinds(TestApp.server(), 25, "2.7.0", "修复了若干问题"));
        TextView version = dialog(update).getView().findViewById(R.id.tv_update_version);
        assertEquals("发现新版本 2.7.0", version.getText().toString());
        assertEquals("修复了若干问题", ((TextView) dialog(update).getView().findViewById(R.id.tv_update_log)).getText().toString());
        // Clicking the progress view starts the download. nextStarted then waits until the
        // download finishes and the installer intent is started.
        dialog(update).getView().findViewById(R.id.progress_view).performClick();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer as a content URI, not a file path.
        assertEquals("content", install.getData().getScheme());
        File apk = new File(StoragePathUtils.getDownloadDir(), "MPApp_2.7.0.apk");
        assertTrue(java.util.Arrays.equals(APK, Files.readAllBytes(apk.toPath())));
        assertTrue(update.isFinishing());
        // a second time the downloaded file installs at once
        UpdateActivity again = updateScreen(new Intent(update.getIntent()));
        dialog(again).getView().findViewById(R.id.progress_view).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void cancellingARunningDownloadStopsItAndDeletesThePart() throws Exception {
        StandInServer server = TestApp.server();
        Intent intent = manualCheckFinds(server, 27, "2.9.0", "");
        // the package comes from a host that sends its first part and then holds the rest
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // Declares twice APK's length but writes only APK. The client then keeps waiting for
            // the second half until the latch is released or ten seconds pass.
            exchange.sendResponseHeaders(200, APK.length * 2L);
            exchange.getResponseBody().write(APK);
            exchange.getResponseBody().flush();
            try {
                cancelled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        slow.start();
        try {
            // Points the screen's bundle at the slow host. The file name in the URL matches the
            // file the download is expected to write.
            intent.getBundleExtra("download_apk_bundle_key").putString("update_url_bundle_key",
                    "http://127.0.0.1:" + slow.getAddress().getPort() + "/MPApp_2.9.0.apk");
            UpdateActivity update = updateScreen(intent);
            MPProgressView progress = dialog(update).getView().findViewById(R.id.progress_view);
            progress.performClick();
            // While incomplete, the download is written under a .part suffix.
            File apk = new File(StoragePathUtils.getDownloadDir(), "MPApp_2.9.0.apk.part");
            // Waits until the first 22 bytes are on disk and the view reports downloading, so the
            // close click below cancels a download that is still in progress.
            TestApp.waitFor(() -> apk.length() == APK.length && progress.isDownloading());
            dialog(update).getView().findViewById(R.id.iv_close).performClick();
            // Releasing the latch lets the host close the connection after the cancel. The pause
            // then gives the app time to clean up.
            cancelled.countDown();
            TestApp.pause(500);
            assertFalse(apk.exists());
            assertFalse(new File(StoragePathUtils.getDownloadDir(), "MPApp_2.9.0.apk").exists());
            assertTrue(update.isFinishing());
            // No installer may start after a cancel.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // The cancelled download counts as one cancel toward the prompt limit tested below.
            assertEquals(1, UpdateCancelUtils.getCancelCount());
        } finally {
            slow.stop(0);
            // Runs in finally so the newer release does not stay published when an assertion
            // fails.
            server.releases.releaseApp(24, "2.6.2", "", false, new byte[0]);
        }
    }

    @Test
    public void aBrokenDownloadIsNotInstalledButFetchedAgainNextTime() throws Exception {
        StandInServer server = TestApp.server();
        Intent intent = manualCheckFinds(server, 28, "3.0.0", "");
        Bundle bundle = intent.getBundleExtra("download_apk_bundle_key");
        // The original URL is kept so the second attempt can fetch the full package from the
        // server.
        String url = bundle.getString("update_url_bundle_key");
        // a host that sends half of the package and then closes the connection
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // Promises APK.length bytes, which is 22, but sends 22 / 2 = 11 and closes. The client
            // therefore receives a short body.
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK, 0, APK.length / 2);
            exchange.close();
        });
        broken.start();
        try {
            bundle.putString("update_url_bundle_key", "http://127.0.0.1:" + broken.getAddress().getPort() + "/MPApp_3.0.0.apk");
            UpdateActivity update = updateScreen(intent);
            dialog(update).getView().findViewById(R.id.progress_view).performClick();
            // Waits for the failed download to close the update screen.
            TestApp.waitFor(update::isFinishing);
            bundle.putString("update_url_bundle_key", url);
            // Same intent, now with the real URL. The short file must not be taken as downloaded,
            // so this click downloads again, and the full package is compared below.
            UpdateActivity again = updateScreen(intent);
            dialog(again).getView().findViewById(R.id.progress_view).performClick();
            assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
            File apk = new File(StoragePathUtils.getDownloadDir(), "MPApp_3.0.0.apk");
            assertTrue(java.util.Arrays.equals(APK, Files.readAllBytes(apk.toPath())));
        } finally {
            broken.stop(0);
            server.releases.releaseApp(24, "2.6.2", "", false, new byte[0]);
        }
    }

    @Test
    public void theManualCheckSaysLatestOrFailed() {
        StandInServer server = TestApp.server();
        MainActivity main = TestApp.main("shop");
        // No newer release is published, so the check ends in the first toast text. Setting
        // unavailable then makes the releases service fail, which gives the second text.
        main.postEmptyMessage(2);
        TestApp.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        server.releases.unavailable = "升级服务维护中";
        try {
            main.postEmptyMessage(2);
            TestApp.waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Cleared in finally so that a timed-out wait does not leave the release service
            // failing for later checks.
            server.releases.unavailable = null;
        }
    }

    @Test
    public void anOptionalUpdateStopsPromptingAfterThreeCancels() {
        StandInServer server = TestApp.server();
        // An optional release (false) of code 26. Each LoginActivity setup checks for it and opens
        // the update screen.
        server.releases.releaseApp(26, "2.8.0", "新功能", false, APK);
        // Three cancels are made, each by closing the dialog. After them the count is 3, and the
        // optional release no longer prompts.
        for (int cancels = 0; cancels < 3; cancels++) {
            Robolectric.buildActivity(LoginActivity.class).setup();
            UpdateActivity update = updateScreen(nextStarted());
            dialog(update).getView().findViewById(R.id.iv_close).performClick();
            assertTrue(update.isFinishing());
        }
        assertEquals(3, UpdateCancelUtils.getCancelCount());
        // Cleared so the null check below sees only what the fourth login starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // A second of looper time gives the check room to open the update screen, which must not
        // happen.
        TestApp.pause(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a forced one still prompts
        server.releases.releaseApp(26, "2.8.0", "必须更新", true, APK);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Waits until the forced release opens the update screen.
        assertEquals(UpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
        server.releases.releaseApp(24, "2.6.2", "", false, new byte[0]);
    }

    @Test
    public void aNewerH5BundleIsDownloadedAndUnpackedAndAFailedOneLeavesTheOld() throws Exception {
        StandInServer server = TestApp.server();
        // Publishes H5 bundle 3.1. Logging in then makes the app start DownloadH5Service, and the
        // test captures that intent.
        server.releases.releaseH5("3.1", "活动页更新", "bundle 3.1");
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent[] service = new Intent[1];
        TestApp.waitFor(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(DownloadH5Service.class.getName(), service[0].getComponent().getClassName());
        File index = new File(StoragePathUtils.getH5Dir(), "index.html");
        // Robolectric records started services without running them, so the service is run by hand
        // on the next line once index.html exists.
        TestApp.waitFor(index::exists);
        // On success the service stores 3.1 as local_h5_version and leaves index.html holding the
        // bundle's text.
        Robolectric.buildService(DownloadH5Service.class, service[0]).create().startCommand(0, 1);
        TestApp.waitFor(() -> TestApp.prefs().getFloat("local_h5_version", 0) == 3.1f);
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("bundle 3.1"));

        // a bundle that is not there any more leaves the one unpacked
        Intent missing = new Intent(service[0]).putExtra("update_h5_url_bundle_key", "https://app.shop.example/h5/9.9/build.zip")
                .putExtra("update_h5_version_bundle_key", 9.9f);
        Robolectric.buildService(DownloadH5Service.class, missing).create().startCommand(0, 2);
        TestApp.pause(1000);
        assertEquals(3.1f, TestApp.prefs().getFloat("local_h5_version", 0), 0.001);
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("bundle 3.1"));

        // a bundle that does not decrypt, and one whose zip is cut short, are reported as failed
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // Collects the statuses the service broadcasts locally. A broadcast without a status is
        // recorded as -1.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                statuses.add(result.getIntExtra("h5_download_status", -1));
            }
        }, new IntentFilter("h5_download_receiver_intent_action"));
        // A zip holding one index.html of 8192 random bytes, seeded so each run builds the same
        // bytes. Random data barely compresses, so the zip is longer than the 4096 bytes it is cut
        // to below.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            byte[] page = new byte[8192];
            new Random(1).nextBytes(page);
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(page);
        }
        // The first bundle is the server's current bundle cut to 100 bytes. The second is the zip
        // cut to 4096 bytes and then encrypted.
        byte[][] bundles = {Arrays.copyOf(server.releases.h5Bundle, 100), Releases.encrypted(Arrays.copyOf(zip.toByteArray(), 4096))};
        for (byte[] bundle : bundles) {
            statuses.clear();
            server.releases.h5Bundle = bundle;
            // Reuses the captured service intent each time, so only the server's bundle bytes
            // change between runs.
            Robolectric.buildService(DownloadH5Service.class, service[0]).create().startCommand(0, 3);
            // Each bundle must produce status 1 in a broadcast, which is the value this test waits
            // for as failed.
            TestApp.waitFor(() -> statuses.contains(1));
        }
    }
}
