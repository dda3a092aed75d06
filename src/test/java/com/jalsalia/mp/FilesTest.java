/*
 * Robolectric tests that drive the app's picture upload, picture picker, preview and attachment
 * download screens end to end against the local server returned by TestApp.server(). Each test
 * starts that server first and then starts the service it needs through bound(), so the screen's
 * bindService call reaches that instance. Only then does it build the activity. Screens are driven
 * by clicks on their views. Results come back through shadow activity results, broadcasts, the
 * server's stored files and UploadTaskManager's tasks, and the tests poll these with
 * TestApp.waitFor rather than asserting at once. The helpers camera, preview and chooseFolder step
 * past unrelated started intents, or open a popup, so each test can assert on the one thing it
 * needs.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalsalia.mp.data.bean.Attachment;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.db.AttachmentDao;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.service.DownloadService;
import com.jalsalia.mp.service.PicUploadService;
import com.jalsalia.mp.upload.UploadTaskManager;
import com.jalsalia.mp.util.StoragePathUtils;
import com.jalsalia.mp.view.activity.AttachmentActivity;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.PreviewPicActivity;
import com.jalsalia.mp.view.activity.SelectPicActivity;
import com.jalsalia.mp.view.activity.UploadPicActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Runs under Robolectric so activities, services, content providers and their shadows work on the
 * JVM. Each test shares one application from RuntimeEnvironment, and files written under its
 * external directories stay there for the rest of that test.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Makes a picture file with the given name in the application's external DCIM folder through
     * TestApp.picture. Tests often rename the result to wherever the code under test expects a
     * file, such as the camera's photoFile or a second gallery folder.
     */
    private static File picture(String name, int color) throws Exception {
        return TestApp.picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name), color);
    }

    /** Lets the activity bind the service as the system would. */
    private static <S extends Service> S bound(Class<S> type, Intent intent, android.os.IBinder[] binder) {
        // Builds the service, creates it and delivers a start command with start id 1, so it has
        // gone through its start path before any screen binds to it.
        S service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // Stores the binder in the caller's one-element array, which is how the binder is handed
        // back alongside the returned service.
        binder[0] = service.onBind(intent);
        // Registers the binder for an explicit intent to this service class, so that a later
        // bindService for that class from any screen connects to this same instance. Each test
        // therefore calls bound before building the screen that binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), type), new ComponentName(RuntimeEnvironment.getApplication(), type), binder[0]);
        return service;
    }

    /** Taps take-photo and returns the camera's intent among those the screen started. */
    private static Intent camera(UploadPicActivity upload) {
        // The take-photo tap can start several activities for result. The loop below drops each
        // one until it reaches the intent whose action is ACTION_IMAGE_CAPTURE.
        upload.findViewById(R.id.ll_take_photo).performClick();
        Intent capture = shadowOf(upload).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) capture = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The returned intent is the one the test later passes to receiveResult, so the result
        // goes to the request the screen actually made.
        return capture;
    }

    /** Waits for the screen to open the preview, past the other screens it started. */
    private static Intent preview(Activity screen) {
        // Started intents with no component, which are implicit ones, and those aimed at other
        // classes are skipped. The loop stops at the first explicit intent for PreviewPicActivity.
        Intent open = TestApp.next(screen);
        while (open.getComponent() == null || !open.getComponent().getClassName().equals(PreviewPicActivity.class.getName())) open = TestApp.next(screen);
        // The intent carries the preview's extras, so a caller can build PreviewPicActivity from
        // it, or simply use its return as proof that the preview was opened.
        return open;
    }

    /**
     * Follows one photo from capture to the server and back to the web page. The page is opened
     * first because its WebView is where upload progress is delivered, as a javascript: URL.
     */
    @Test
    public void theUploadScreenTakesAPhotoUploadsItAndThePageGetsTheResult() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.main("shop");
        // Camera and storage are granted up front so the album and take-photo taps go straight to
        // their intents. The permission test shows that a request appears otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The page is opened at the work_order/creat path under the local index URL. Its WebView
        // is checked later for the uploadProgress call.
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + "/work_order/creat")).setup().get();
        // Upload type "0" is given to both the screen and the service. The multipart test uses "1"
        // with the service alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPicActivity.class).putExtra("uploadType", "0");
        bound(PicUploadService.class, new Intent(RuntimeEnvironment.getApplication(), PicUploadService.class).putExtra("uploadType", "0"), new android.os.IBinder[1]);
        UploadPicActivity upload = Robolectric.buildActivity(UploadPicActivity.class, intent).setup().get();
        TestApp.pause(100);

        // The album tap is checked only for which screen it opens. The picker itself is exercised
        // in its own test.
        upload.findViewById(R.id.ll_album).performClick();
        Intent album = shadowOf(upload).getNextStartedActivityForResult().intent;
        while (album.getComponent() == null || album.getComponent().getClassName().endsWith("MainActivity")) album = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(SelectPicActivity.class.getName(), album.getComponent().getClassName());
        TestApp.pause(50);
        Intent capture = camera(upload);
        // the camera app writes the photo where it was asked to
        File photo = (File) TestApp.field(UploadPicActivity.class, "photoFile").get(upload);
        // The screen's private photoFile, read through TestApp.field, is the path it handed to the
        // camera. Moving a new picture there plays the camera app's part before RESULT_OK comes
        // back.
        picture("shot.jpg", 0xFF2E7D32).renameTo(photo);
        // The data intent is null, yet the upload below still happens, so the screen takes the
        // photo from photoFile and not from the result.
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        // The upload counts as done as soon as the server holds any stored file.
        TestApp.waitFor(() -> !server.files.files.isEmpty());
        WebView webView = page.findViewById(R.id.webView);
        // String.valueOf turns a null last-loaded URL into "null", so the check simply fails until
        // the first javascript:uploadProgress( call arrives.
        TestApp.waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:uploadProgress("));
        // The URL doubles as the assert message, so a failure shows what was loaded. It must name
        // the files host that the upload went to.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("files.shop.example"));
        // One photo gives a count of one against a limit of ten.
        assertEquals("1/10", ((android.widget.TextView) upload.findViewById(R.id.tv_text_num)).getText().toString());
        // the photo shows in the list, and a tap on it shows it in the preview
        RecyclerView list = upload.findViewById(R.id.rv_upload_pic);
        // Each round lays the list out again so rows exist. The row's image only gets a drawable
        // once the picture has loaded, which is why this is polled.
        TestApp.waitFor(() -> {
            TestApp.layout(list);
            return ((ImageView) list.getChildAt(0).findViewById(R.id.iv_selected_pic)).getDrawable() != null;
        });
        list.getChildAt(0).findViewById(R.id.iv_selected_pic).performClick();
        // The preview is built from the intent the tap started, so it sees exactly the extras the
        // upload screen passed.
        ViewPager pager = Robolectric.buildActivity(PreviewPicActivity.class, preview(upload)).setup().get().findViewById(R.id.view_pager_preview);
        // Page 0 of the pager must show a drawable once the pager has been laid out.
        TestApp.waitFor(() -> {
            TestApp.layout(pager);
            return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
        });
    }

    @Test
    public void theUploadScreenAsksForItsPermissionsAndAfterARefusalOffersTheSettings() {
        // No permissions are granted here and TestApp.main is not called, so the album tap
        // requests permissions instead of opening the picker.
        TestApp.server();
        bound(PicUploadService.class, new Intent(RuntimeEnvironment.getApplication(), PicUploadService.class).putExtra("uploadType", "0"), new android.os.IBinder[1]);
        UploadPicActivity upload = Robolectric.buildActivity(UploadPicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadPicActivity.class).putExtra("uploadType", "0")).setup().get();
        upload.findViewById(R.id.ll_album).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        // The album tap asks with request code 102, and storage read permission must be in the
        // request.
        assertEquals(102, asked.requestCode);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // One PERMISSION_DENIED entry is given per requested permission, so the results array
        // matches the permissions array in length.
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The result is delivered directly, as the system would after the user refuses in the
        // dialog.
        upload.onRequestPermissionsResult(102, asked.requestedPermissions, refused);
        TestApp.pause(50);
        // asked once and refused: the next tap explains and leads to the app's settings
        upload.findViewById(R.id.ll_album).performClick();
        TestApp.confirm(upload, "permission");
        Intent settings = shadowOf(upload).getNextStartedActivity();
        // The settings intent opens the app-details page, and its data names this app's package.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalsalia.mp", settings.getDataString());
    }

    @Test
    public void aFailedUploadShowsAsFailedAndRetriesOnTapAndRemovingOneCancelsIt() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.main("shop");
        // The service is kept so the test can restart it and hand it pictures directly.
        PicUploadService service = bound(PicUploadService.class, new Intent(RuntimeEnvironment.getApplication(), PicUploadService.class).putExtra("uploadType", "0"), new android.os.IBinder[1]);
        // the system restarts the sticky service without an intent; it keeps its upload type
        service.onStartCommand(null, 0, 2);
        UploadPicActivity upload = Robolectric.buildActivity(UploadPicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadPicActivity.class).putExtra("uploadType", "0")).setup().get();
        // for a moment the server does not know the session
        int stored = server.files.files.size();
        // The sessions are copied out before clearing, so they can be put back once both uploads
        // have failed.
        ArrayList<standin.Accounts.Session> sessions = new ArrayList<>(server.accounts.sessions);
        server.accounts.sessions.clear();
        PictureItem first = PictureItem.fromFile(picture("first.jpg", 0xFFEF6C00));
        PictureItem second = PictureItem.fromFile(picture("second.jpg", 0xFF4E342E));
        // Handing the list to the service starts one task per picture in UploadTaskManager, looked
        // up later by the same PictureItem.
        service.setPictureList(new ArrayList<>(java.util.Arrays.asList(first, second)));
        RecyclerView list = upload.findViewById(R.id.rv_upload_pic);
        // Both tasks must reach state 1 while the server does not know the session, and this is
        // the state shown as failed.
        TestApp.waitFor(() -> UploadTaskManager.getInstance().getTask(first).getState() == 1
                && UploadTaskManager.getInstance().getTask(second).getState() == 1);
        // The short pause lets the adapter refresh before layout, so row 0 shows its failed label.
        TestApp.pause(100);
        TestApp.layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_failed).getVisibility());

        // The sessions are restored, so only a retry made after this point can succeed.
        server.accounts.sessions.addAll(sessions);
        // Tapping the failed row's mask retries that picture alone, and its task moves to state 2.
        list.getChildAt(0).findViewById(R.id.view_mask).performClick();
        TestApp.waitFor(() -> UploadTaskManager.getInstance().getTask(first).getState() == 2);
        TestApp.pause(100);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.view_mask).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_failed).getVisibility());
        // Exactly one more stored file means that the second picture was not uploaded along with
        // the retry.
        assertEquals(stored + 1, server.files.files.size());

        // Removing the second row cancels its task: the manager no longer returns one for it, and
        // both the list and the counter drop to one.
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        TestApp.pause(100);
        assertNull(UploadTaskManager.getInstance().getTask(second));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1/10", ((android.widget.TextView) upload.findViewById(R.id.tv_text_num)).getText().toString());

        // a picture whose task is gone shows as not started, and a tap on it still opens the preview
        UploadTaskManager.getInstance().cancelAll();
        // The rows must rebind before they can reflect that all tasks are gone, since cancelAll
        // alone does not redraw them.
        list.getAdapter().notifyDataSetChanged();
        TestApp.layout(list);
        // A row with no task shows its mask, the same as a picture whose upload has not started.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.view_mask).getVisibility());
        list.getChildAt(0).findViewById(R.id.iv_selected_pic).performClick();
        // Reaching a preview intent is the check. A tap on a picture with no task still opens the
        // preview.
        preview(upload);
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsStillAddedAndUploaded() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.main("shop");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bound(PicUploadService.class, new Intent(RuntimeEnvironment.getApplication(), PicUploadService.class).putExtra("uploadType", "0"), new android.os.IBinder[1]);
        // The controller is kept so the same screen can be recreated twice below.
        ActivityController<UploadPicActivity> screen = Robolectric.buildActivity(UploadPicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadPicActivity.class).putExtra("uploadType", "0")).setup();
        Intent capture = camera(screen.get());
        // photoFile is read from the first instance. After recreate, the new instance must still
        // find the photo here, because the result is delivered to it.
        File photo = (File) TestApp.field(UploadPicActivity.class, "photoFile").get(screen.get());
        picture("late.jpg", 0xFF283593).renameTo(photo);
        // Counting the stored files before the recreate lets the wait below see the upload that
        // the result starts.
        int stored = server.files.files.size();
        // the system recreates the screen while the camera app is in front
        UploadPicActivity upload = screen.recreate().get();
        // The result goes to the recreated instance, not to the one that started the camera.
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        TestApp.waitFor(() -> server.files.files.size() > stored);
        TestApp.waitFor(() -> "1/10".equals(((android.widget.TextView) upload.findViewById(R.id.tv_text_num)).getText().toString()));
        // a result that comes while the service is not connected is kept by the screen
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), PicUploadService.class));
        // The component is now declared unbindable, so this recreated screen cannot connect to the
        // service.
        UploadPicActivity unbound = screen.recreate().get();
        shadowOf(unbound).receiveResult(capture, Activity.RESULT_OK, null);
        // The list holds two entries: the photo added before, carried across the recreation, and
        // the same file received again from the reused capture intent and photoFile, kept by the
        // screen because no service is connected.
        assertEquals(2, ((ArrayList<?>) TestApp.field(UploadPicActivity.class, "pictureList").get(unbound)).size());
    }

    @Test
    public void aFileIsUploadedAsMultipartToTheUploadHost() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.main("shop");
        // Only storage is granted, since no screen and no camera take part here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With upload type "1" the service uploads on its own, with no screen bound.
        PicUploadService service = bound(PicUploadService.class, new Intent(RuntimeEnvironment.getApplication(), PicUploadService.class).putExtra("uploadType", "1"), new android.os.IBinder[1]);
        File report = picture("report.jpg", 0xFF1565C0);
        ArrayList<PictureItem> list = new ArrayList<>();
        list.add(PictureItem.fromFile(report));
        service.setPictureList(list);
        // The stored file is found by its name in the multipart part. Its bytes must match the
        // file on disk exactly.
        TestApp.waitFor(() -> server.files.files.values().stream().anyMatch(f -> f.name.equals("report.jpg")));
        byte[] sent = server.files.files.values().stream().filter(f -> f.name.equals("report.jpg")).findFirst().get().bytes;
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(report.toPath()), sent));
    }

    /** Opens the picker's folder list and picks one. */
    private static void chooseFolder(SelectPicActivity picker, int position) {
        // Tapping the folder label opens the folder popup. The pause gives it time to show before
        // the test looks it up.
        picker.findViewById(R.id.tv_dir).performClick();
        TestApp.pause(50);
        PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(folders.isShowing());
        ListView list = folders.getContentView().findViewById(R.id.lv_folder_pop);
        // The click uses a null view and the position as its id, which is enough for the list's
        // item-click handling.
        list.performItemClick(null, position, position);
    }

    @Test
    public void thePickerReturnsTheChosenPicturesUpToItsLimitAndThePreviewPagesThroughThem() throws Exception {
        // The server is started even though no upload happens here.
        TestApp.server();
        // two pictures in two folders
        File other = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "c.jpg");
        // Moving c.jpg into Pictures puts it in a different folder from a.png, which stays in
        // DCIM.
        picture("c.jpg", 0xFF00838F).renameTo(other);
        // Gallery.paths is what the provider registered at MediaStore.AUTHORITY hands the picker,
        // so these two files are all the pictures it sees.
        TestApp.Gallery.paths = java.util.Arrays.asList(picture("a.png", 0xFFAD1457).getAbsolutePath(), other.getAbsolutePath());
        Robolectric.setupContentProvider(TestApp.Gallery.class, MediaStore.AUTHORITY);
        // nine are chosen already, one short of the limit
        ArrayList<PictureItem> before = new ArrayList<>();
        // These nine files are never created. They fill nine of the ten places, so one more
        // picture reaches the limit.
        for (int i = 0; i < 9; i++) before.add(PictureItem.fromFile(new File("/sdcard/DCIM/earlier" + i + ".jpg")));
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class)
                .putParcelableArrayListExtra("selected_list_key", before)).setup().get();
        GridView grid = picker.findViewById(R.id.gv_pic);
        // Both pictures are listed before any folder is chosen.
        TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        TestApp.layout(grid);
        TestApp.waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_thumb)).getDrawable() != null);
        // Folder 1 holds only c.jpg, and tapping it makes it the tenth choice.
        chooseFolder(picker, 1);
        assertEquals(1, grid.getAdapter().getCount());
        TestApp.layout(grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Back in folder 0, a tap on its first picture would be an eleventh choice, so the picker
        // refuses it with the toast checked below.
        chooseFolder(picker, 0);
        TestApp.layout(grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("最多只能选择10张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_confirm).performClick();
        // Confirming returns result code 103 with the ten choices: the nine given at the start,
        // then c.jpg at index 9.
        assertEquals(103, shadowOf(picker).getResultCode());
        ArrayList<PictureItem> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("tag_selected_pic_list");
        assertEquals(10, chosen.size());
        assertEquals(other.getAbsolutePath(), chosen.get(9).getPath());

        // An eleventh picture is added to show that the preview pages through whatever list it
        // gets, with no limit of its own, starting at previewindexkey.
        chosen.add(PictureItem.fromFile(picture("b.jpg", 0xFF6A1B9A)));
        PreviewPicActivity preview = Robolectric.buildActivity(PreviewPicActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreviewPicActivity.class)
                .putExtra("previewindexkey", 1).putParcelableArrayListExtra("previewlistkey", chosen)).setup().get();
        ViewPager pager = preview.findViewById(R.id.view_pager_preview);
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // storage that cannot be read gives no cursor, and the picker shows no pictures
        TestApp.Gallery.paths = null;
        // With paths set to null the provider gives no cursor, so this picker starts empty.
        SelectPicActivity empty = Robolectric.buildActivity(SelectPicActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class)
                .putParcelableArrayListExtra("selected_list_key", new ArrayList<PictureItem>())).setup().get();
        GridView none = empty.findViewById(R.id.gv_pic);
        TestApp.waitFor(() -> none.getAdapter() != null);
        // The pause after the adapter appears makes sure no late load fills it before the count is
        // checked.
        TestApp.pause(200);
        assertEquals(0, none.getAdapter().getCount());
    }

    @Test
    public void attachmentsDownloadAreKeptAndOpenAndAFailedOneCanBeRetried() throws Exception {
        StandInServer server = TestApp.server();
        // 4096 bytes of the letter p serve as the PDF's content.
        byte[] pdf = new byte[4096];
        java.util.Arrays.fill(pdf, (byte) 'p');
        // keep returns the id under which the server stores the file, and the download URLs are
        // built from it.
        String id = server.files.keep("说明.pdf", pdf);
        // Three attachments: id 1 points at the stored file, id 2 at an id the server does not
        // hold yet, so it fails, and id 4 reuses the first file under a name with no extension.
        String urls = "[{\"id\":1,\"name\":\"说明.pdf\",\"localPath\":\"https://files.shop.example/files/" + id + "\"},"
                + "{\"id\":2,\"name\":\"缺失.pdf\",\"localPath\":\"https://files.shop.example/files/none\"},"
                + "{\"id\":4,\"name\":\"清单\",\"localPath\":\"https://files.shop.example/files/" + id + "\"}]";
        bound(DownloadService.class, new Intent(RuntimeEnvironment.getApplication(), DownloadService.class), new android.os.IBinder[1]);
        // The title and the JSON list reach the screen as extras.
        AttachmentActivity attachments = Robolectric.buildActivity(AttachmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), AttachmentActivity.class)
                .putExtra("download_page_title", "工单附件").putExtra("download_page_urls", urls)).setup().get();
        GridView grid = attachments.findViewById(R.id.attachmentList);
        TestApp.waitFor(() -> grid.getAdapter() != null);
        // a name without an extension is listed too
        assertEquals(3, grid.getAdapter().getCount());
        TestApp.layout(grid);
        // The first two rows are tapped to start their downloads. The third is left alone.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The wait also needs the DAO, since finished downloads are recorded there.
        TestApp.waitFor(() -> AttachmentDao.getInstance(RuntimeEnvironment.getApplication()) != null
                && grid.getChildAt(0) != null && grid.getChildAt(0).findViewById(R.id.tv_success).getVisibility() == android.view.View.VISIBLE);
        TestApp.layout(grid);
        // The row whose URL the server cannot serve shows as failed.
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tv_failed).getVisibility());
        // a finished file opens in a viewer through the FileProvider
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A second tap on a finished row starts a view intent whose type, application/pdf, follows
        // from the file's .pdf name.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // the missing one is there now, and a retry downloads it
        server.files.files.put("none", new standin.Files.Stored("缺失.pdf", pdf));
        // Tapping a failed row downloads it again, and the wait polls until that row shows
        // success.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        TestApp.waitFor(() -> {
            TestApp.layout(grid);
            return grid.getChildAt(1).findViewById(R.id.tv_success).getVisibility() == android.view.View.VISIBLE;
        });

        // a screen given no attachments takes a download's broadcast without updating anything
        Robolectric.buildActivity(AttachmentActivity.class).setup();
        Attachment other = new Attachment();
        other.setId(9);
        // Id 9 matches no row. The test passes as long as handling this broadcast does not throw.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_download_status_changed").putExtra("attachment", other));
        TestApp.pause(50);
    }

    @Test
    public void aDownloadCancelledWhenTheServiceStopsIsNotReportedFinished() throws Exception {
        TestApp.server();
        // the attachment comes from a host that sends its first part and then holds the rest
        CountDownLatch stopped = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which the attachment URL reads back through
        // getAddress.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // The response declares 8192 bytes but sends 4096 first, so the client has a
            // half-written file while the server waits.
            exchange.sendResponseHeaders(200, 8192);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            try {
                // After an interrupt the rest is not sent, and the exchange is closed either way.
                stopped.await(10, TimeUnit.SECONDS);
                exchange.getResponseBody().write(new byte[4096]);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        slow.start();
        // CopyOnWriteArrayList lets the receiver append while the assert reads the list, with no
        // extra locking.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every status change broadcast for any attachment is recorded in the order it
                // arrives.
                statuses.add(((Attachment) intent.getParcelableExtra("attachment")).getStatus());
            }
        }, new IntentFilter("action_download_status_changed"));
        // The finally block stops the HTTP server even when an assertion fails.
        try {
            DownloadService service = bound(DownloadService.class, new Intent(RuntimeEnvironment.getApplication(), DownloadService.class), new android.os.IBinder[1]);
            GridView grid = Robolectric.buildActivity(AttachmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), AttachmentActivity.class)
                    .putExtra("download_page_urls", "[{\"id\":5,\"name\":\"日志.txt\",\"localPath\":\"http://127.0.0.1:"
                            + slow.getAddress().getPort() + "/log\"}]")).setup().get().findViewById(R.id.attachmentList);
            TestApp.waitFor(() -> grid.getAdapter() != null);
            TestApp.layout(grid);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            // The download file is named from the attachment's name, an underscore and its id,
            // before the extension.
            File part = new File(StoragePathUtils.getAttachmentDir(), "日志_5.txt");
            // The wait ends once exactly the first 4096 bytes are on disk, so the download is
            // mid-way.
            TestApp.waitFor(() -> part.length() == 4096);
            // The service is destroyed first and only then is the second half released. The
            // download could therefore finish unless destroying the service cancelled it.
            service.onDestroy();
            stopped.countDown();
            TestApp.pause(500);
            // The partial file must be deleted, and no broadcast may carry status 2002. The list
            // itself is the assert message.
            assertFalse(part.exists());
            assertFalse(statuses.toString(), statuses.contains(2002));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            slow.stop(0);
        }
    }

    @Test
    public void anImageAttachmentOpensInThePreviewIsKeptForTheNextVisitAndTheFolderIsEmptiedPastItsSize() throws Exception {
        StandInServer server = TestApp.server();
        // The stored bytes are a real picture file, so the preview can decode them.
        String id = server.files.keep("现场.jpg", java.nio.file.Files.readAllBytes(picture("scene.jpg", 0xFF558B2F).toPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentActivity.class)
                .putExtra("download_page_urls", "[{\"id\":3,\"name\":\"现场.jpg\",\"localPath\":\"https://files.shop.example/files/" + id + "\"}]");
        bound(DownloadService.class, new Intent(RuntimeEnvironment.getApplication(), DownloadService.class), new android.os.IBinder[1]);
        // Attachment id 3 has a .jpg name, which routes it to the picture preview rather than a
        // viewer.
        GridView grid = Robolectric.buildActivity(AttachmentActivity.class, intent).setup().get().findViewById(R.id.attachmentList);
        TestApp.waitFor(() -> grid.getAdapter() != null);
        TestApp.layout(grid);
        // The first tap downloads the file. After the row shows success, a second tap opens
        // PreviewPicActivity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestApp.waitFor(() -> grid.getChildAt(0).findViewById(R.id.tv_success).getVisibility() == View.VISIBLE);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewPicActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<PictureItem> shown = preview.getParcelableArrayListExtra("previewlistkey");
        // The preview gets the local copy, saved as the name, an underscore and id 3.
        assertTrue(shown.get(0).getPath().endsWith("现场_3.jpg"));
        // The DAO row keyed by id 3 keeps the attachment's name without the id.
        assertEquals("现场.jpg", AttachmentDao.getInstance(RuntimeEnvironment.getApplication()).findById(3).getFileName());

        // the next visit shows it as downloaded at once
        GridView again = Robolectric.buildActivity(AttachmentActivity.class, intent).setup().get().findViewById(R.id.attachmentList);
        // There is no wait here: the row shows success as soon as the screen is laid out, taken
        // from what was kept on the first visit.
        TestApp.layout(again);
        assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.tv_success).getVisibility());

        // past 100 MB the folder and the table are emptied when the screen opens
        File large = new File(StoragePathUtils.getAttachmentDir(), "large.bin");
        // setLength makes the file exactly 100 MiB, so with the downloaded picture the folder is
        // over that size.
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(large, "rw")) {
            file.setLength(100L * 1024 * 1024);
        }
        // Opening a new screen checks the folder's size and empties it.
        Robolectric.buildActivity(AttachmentActivity.class, intent).setup();
        // Because the cleanup is asynchronous, the test waits for the large file to disappear.
        TestApp.waitFor(() -> !large.exists());
        assertNull(AttachmentDao.getInstance(RuntimeEnvironment.getApplication()).findById(3));
        // The DAO row for id 3 is removed, and every file in the folder is deleted, the downloaded
        // picture included.
        assertEquals(0, new File(StoragePathUtils.getAttachmentDir()).listFiles().length);
    }
}
