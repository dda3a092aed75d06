/*
 * Robolectric tests for the scan screen, CaptureActivity: camera frames made from ZXing QR codes,
 * the torch toggle, the popups for links and plain text, handing a scanned order code back to a
 * web page, refusing the camera permission, and decoding album pictures. scanner grants the
 * permissions, sets up the activity and calls surfaceCreated on its preview holder to start the
 * camera. showToCamera then reads that camera from the CameraManager singleton by reflection and
 * delivers a synthetic NV21 frame, so it needs scanner first. DeviceCamera is a shadow that only
 * the permission test installs.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.zxing.activity.CaptureActivity;
import com.jalsalia.mp.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private static BitMatrix code(String text, int size) throws Exception {
        // ZXing scales the code to fill a size by size matrix, quiet zone included.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** The scan screen with its camera preview running, as the device's camera would start it. */
    private static CaptureActivity scanner(Intent intent) {
        TestApp.server();
        // the device's media player knows the beep as a short sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // Granted before setup, so the screen starts its preview without asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Called by hand with the preview's holder; showToCamera uses the camera this start opens.
        capture.surfaceCreated(preview.getHolder());
        return capture;
    }

    private static Camera camera() throws Exception {
        // Reads the private camera field of the CameraManager singleton.
        return (Camera) TestApp.field(CameraManager.class, "camera").get(CameraManager.getInstance());
    }

    /** Hands the camera a preview frame (NV21) that shows the code. */
    private static void showToCamera(String text) throws Exception {
        Camera camera = camera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code uses the shorter preview side, so it fits whole in the frame.
        BitMatrix matrix = code(text, Math.min(size.width, size.height));
        // Centres the code: for a 640x480 preview the matrix is 480x480, giving ox 80 and oy 0.
        int ox = (size.width - matrix.getWidth()) / 2;
        int oy = (size.height - matrix.getHeight()) / 2;
        // NV21 puts a width*height luminance plane first, then interleaved chroma at a quarter of
        // that count per channel, so the total is 3/2 of the pixels; a 640x480 frame has 460800
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so only the luminance written below carries the picture.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int mx = x - ox, my = y - oy;
                boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                // Each luminance byte is 0 for a dark module and 255 for light pixels and the
                // border around the code.
                frame[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        // Feeds the frame to the preview callback the screen set on the camera, which decodes it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aCodeScannedForAnOrderGoesBackToThePage() throws Exception {
        // The source extra is the ordinal of ORDER_DELIVER as an int.
        CaptureActivity capture = scanner(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("source", CaptureActivity.ScanSource.ORDER_DELIVER.ordinal()));
        showToCamera("SF1234567890");
        TestApp.waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        // For an order source the decoded text comes back under shipmentsOrder with RESULT_OK.
        assertEquals("SF1234567890", result.getStringExtra("shipmentsOrder"));

        Intent pageIntent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + "/orders/ship");
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, pageIntent).setup().get();
        Intent scan = new Intent(page, CaptureActivity.class);
        page.startActivityForResult(scan, 1);
        // Hands the scan result to the page as if the scanner had returned it, and the page passes
        // the code to its script.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, result);
        android.webkit.WebView webView = page.findViewById(R.id.webView);
        assertEquals("javascript:setScanCode(\"SF1234567890\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withoutASourceAUrlOffersToOpenItAndTextIsShownAndTheLightToggles() throws Exception {
        CaptureActivity capture = scanner(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        // The first toggle turns the torch on and the second turns it off, as read back from the
        // camera's parameters.
        capture.toggleLight(null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        capture.toggleLight(null);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        showToCamera("https://www.store.example/item/42");
        PopupWindow[] popup = new PopupWindow[1];
        // Polls until any popup exists; the one-element array lets the lambda keep it.
        TestApp.waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        TextView tip = popup[0].getContentView().findViewById(R.id.tv_qr_code_tip_text);
        assertEquals("是否打开链接：https://www.store.example/item/42", tip.getText().toString());
        // back to scanning: a code that is no link shows its text
        popup[0].getContentView().findViewById(R.id.tv_qr_code_return).performClick();
        showToCamera("PICKUP 8842");
        // Waits for a popup object other than the first one, which shows that a new one opened.
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup[0]);
        PopupWindow text = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("PICKUP 8842", ((TextView) text.getContentView().findViewById(R.id.tv_qr_code_tip_text)).getText().toString());
        assertTrue(text.isShowing());
        // a link opens as it was scanned, its path and query unchanged
        text.getContentView().findViewById(R.id.tv_qr_code_confirm).performClick();
        // The scheme is written in capitals; the expected URI has a lowercase scheme while "Item"
        // and "AbC9" keep their case.
        showToCamera("HTTPS://www.store.example/Item/42?code=AbC9");
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != text);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_qr_code_confirm).performClick();
        assertEquals("https://www.store.example/Item/42?code=AbC9", shadowOf(capture).getNextStartedActivity().getDataString());
    }

    /** The device's camera, which refuses to open without the camera permission. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void withoutTheCameraPermissionTheScreenAsksForItAndClosesWhenRefused() {
        TestApp.server();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // No permissions are granted here, unlike in scanner, so setup has to ask for them.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        assertEquals(321, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Every requested permission is answered as denied, with an array as long as the request.
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        capture.onRequestPermissionsResult(321, asked.requestedPermissions, refused);
        assertTrue(capture.isFinishing());
    }

    private static void pickFromAlbum(CaptureActivity capture, Bitmap picture) throws Exception {
        // The picture is written as a PNG to the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestApp.Gallery.paths = java.util.Collections.singletonList(file.getAbsolutePath());
        // Media store queries go to TestApp.Gallery, given this single file's path, so the picked
        // content URI can be resolved to the file.
        Robolectric.setupContentProvider(TestApp.Gallery.class, MediaStore.AUTHORITY);
        capture.pickPictureFromAlbum(null);
        // pickPictureFromAlbum must start an ACTION_PICK for a result; that request is answered
        // with the content URI of item 1.
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void anAlbumImageIsDecodedAndOneWithoutACodeShowsTheFailure() throws Exception {
        CaptureActivity capture = scanner(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("source", CaptureActivity.ScanSource.ORDER_DELIVER.ordinal()));
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A plain white image holds no code, so decoding fails and the failure view is shown.
        blank.eraseColor(0xFFFFFFFF);
        pickFromAlbum(capture, blank);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.ll_decode_failure).getVisibility());

        BitMatrix matrix = code("SF0000000042", 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Draws the 300x300 matrix one pixel at a time: black for set modules, white otherwise.
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        // The same screen, after showing the failure, still decodes the next picture and returns
        // its code under shipmentsOrder.
        pickFromAlbum(capture, picture);
        assertTrue(capture.isFinishing());
        assertEquals("SF0000000042", shadowOf(capture).getResultIntent().getStringExtra("shipmentsOrder"));
    }
}
