package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;

import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.db.AttachmentDao;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.service.DownloadService;
import com.jalsalia.mp.service.PicUploadService;
import com.jalsalia.mp.view.activity.AttachmentActivity;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.PreviewPicActivity;
import com.jalsalia.mp.view.activity.SelectPicActivity;
import com.jalsalia.mp.view.activity.UploadPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private static File picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Lets the activity bind the service as the system would. */
    private static <S extends Service> S bound(Class<S> type, Intent intent, android.os.IBinder[] binder) {
        S service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        binder[0] = service.onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), type), new ComponentName(RuntimeEnvironment.getApplication(), type), binder[0]);
        return service;
    }

    @Test
    public void theUploadScreenTakesAPhotoUploadsItAndThePageGetsTheResult() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.main("shop");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + "/work_order/creat")).setup().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPicActivity.class).putExtra("uploadType", "0");
        bound(PicUploadService.class, new Intent(RuntimeEnvironment.getApplication(), PicUploadService.class).putExtra("uploadType", "0"), new android.os.IBinder[1]);
        UploadPicActivity upload = Robolectric.buildActivity(UploadPicActivity.class, intent).setup().get();
        TestApp.pause(100);

        upload.findViewById(R.id.ll_album).performClick();
        Intent album = shadowOf(upload).getNextStartedActivityForResult().intent;
        while (album.getComponent() == null || album.getComponent().getClassName().endsWith("MainActivity")) album = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(SelectPicActivity.class.getName(), album.getComponent().getClassName());
        TestApp.pause(50);
        upload.findViewById(R.id.ll_take_photo).performClick();
        Intent capture = shadowOf(upload).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) capture = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the photo where it was asked to
        java.lang.reflect.Field photoFile = UploadPicActivity.class.getDeclaredField("photoFile");
        photoFile.setAccessible(true);
        File photo = (File) photoFile.get(upload);
        picture("shot.jpg", 0xFF2E7D32).renameTo(photo);
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        TestApp.waitFor(() -> !server.files.files.isEmpty());
        WebView webView = page.findViewById(R.id.webView);
        TestApp.waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:uploadProgress("));
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("files.shop.example"));
        assertEquals("1/10", ((android.widget.TextView) upload.findViewById(R.id.tv_text_num)).getText().toString());
    }

    @Test
    public void aFileIsUploadedAsMultipartToTheUploadHost() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.main("shop");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PicUploadService service = bound(PicUploadService.class, new Intent(RuntimeEnvironment.getApplication(), PicUploadService.class).putExtra("uploadType", "1"), new android.os.IBinder[1]);
        File report = picture("report.jpg", 0xFF1565C0);
        ArrayList<PictureItem> list = new ArrayList<>();
        list.add(PictureItem.fromFile(report));
        service.setPictureList(list);
        TestApp.waitFor(() -> server.files.files.values().stream().anyMatch(f -> f.name.equals("report.jpg")));
        byte[] sent = server.files.files.values().stream().filter(f -> f.name.equals("report.jpg")).findFirst().get().bytes;
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(report.toPath()), sent));
    }

    @Test
    public void thePickerReturnsTheChosenPicturesAndThePreviewPagesThroughThem() throws Exception {
        TestApp.server();
        TestApp.Gallery.path = picture("a.jpg", 0xFFAD1457).getAbsolutePath();
        Robolectric.setupContentProvider(TestApp.Gallery.class, MediaStore.AUTHORITY);
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class)
                .putParcelableArrayListExtra("selected_list_key", new ArrayList<PictureItem>())).setup().get();
        GridView grid = picker.findViewById(R.id.gv_pic);
        TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        TestApp.layout(grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals(103, shadowOf(picker).getResultCode());
        ArrayList<PictureItem> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("tag_selected_pic_list");
        assertEquals(TestApp.Gallery.path, chosen.get(0).getPath());

        chosen.add(PictureItem.fromFile(picture("b.jpg", 0xFF6A1B9A)));
        PreviewPicActivity preview = Robolectric.buildActivity(PreviewPicActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreviewPicActivity.class)
                .putExtra("previewindexkey", 1).putParcelableArrayListExtra("previewlistkey", chosen)).setup().get();
        ViewPager pager = preview.findViewById(R.id.view_pager_preview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void attachmentsDownloadAreKeptAndOpenAndAFailedOneCanBeRetried() throws Exception {
        StandInServer server = TestApp.server();
        byte[] pdf = new byte[4096];
        java.util.Arrays.fill(pdf, (byte) 'p');
        String id = server.files.keep("说明.pdf", pdf);
        String urls = "[{\"id\":1,\"name\":\"说明.pdf\",\"localPath\":\"https://files.shop.example/files/" + id + "\"},"
                + "{\"id\":2,\"name\":\"缺失.pdf\",\"localPath\":\"https://files.shop.example/files/none\"}]";
        bound(DownloadService.class, new Intent(RuntimeEnvironment.getApplication(), DownloadService.class), new android.os.IBinder[1]);
        AttachmentActivity attachments = Robolectric.buildActivity(AttachmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), AttachmentActivity.class)
                .putExtra("download_page_title", "工单附件").putExtra("download_page_urls", urls)).setup().get();
        GridView grid = attachments.findViewById(R.id.attachmentList);
        TestApp.waitFor(() -> grid.getAdapter() != null);
        TestApp.layout(grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        TestApp.waitFor(() -> AttachmentDao.getInstance(RuntimeEnvironment.getApplication()) != null
                && grid.getChildAt(0) != null && grid.getChildAt(0).findViewById(R.id.tv_success).getVisibility() == android.view.View.VISIBLE);
        TestApp.layout(grid);
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tv_failed).getVisibility());
        // a finished file opens in a viewer through the FileProvider
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // the missing one is there now, and a retry downloads it
        server.files.files.put("none", new standin.Files.Stored("缺失.pdf", pdf));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        TestApp.waitFor(() -> {
            TestApp.layout(grid);
            return grid.getChildAt(1).findViewById(R.id.tv_success).getVisibility() == android.view.View.VISIBLE;
        });
    }
}
