/*
 * Runs a QR-code scanning screen that decodes either live camera frames or an image picked from
 * the gallery, then routes the decoded text. On resume, startScanning probes camera access and
 * tears down any previous CaptureHandler. Once the preview surface exists, it opens the camera
 * through the shared CameraManager and creates a new handler; onPause undoes this. onDecodeResult
 * beeps, vibrates and passes decoded text to handleScanResult, while gallery images go through
 * onActivityResult, decodeImage and handleScanText, which park the text so the next startScanning
 * shows it. The "source" extra picks the route: delivery scans return the text to the caller,
 * others show a URL or text popup, and scanEnabled stays false while a popup is up.
 */
package com.jalsalia.mp.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.orhanobut.logger.Logger;
import com.jalsalia.mp.R;
import com.jalsalia.mp.util.DimenUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.activity.callback.PermissionCallback;
import com.jalsalia.mp.zxing.camera.CameraManager;
import com.jalsalia.mp.zxing.decoding.BitmapLuminanceSource;
import com.jalsalia.mp.zxing.decoding.CaptureHandler;
import com.jalsalia.mp.zxing.decoding.InactivityTimer;
import com.jalsalia.mp.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * True only between surfaceCreated and surfaceDestroyed; startScanning uses it to choose
     * between opening the camera now or waiting for the surface callback.
     */
    private boolean hasSurface;

    private boolean playBeepEnabled;

    private boolean vibrateEnabled;

    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private Camera camera;

    private ViewfinderView viewfinderView;
    private ImageView backButton;

    private ImageView flashlightButton;
    private LinearLayout decodeProcessingView;
    private LinearLayout decodeFailureView;

    private PopupWindow textTipPopup;
    private View textTipView;

    private PopupWindow scanTipPopup;
    private View scanTipView;

    private CaptureHandler captureHandler;

    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    /**
     * Ordinal into ScanSource read from the "source" intent extra; -1 when the extra is absent,
     * and any out-of-range value falls back to the popup route.
     */
    private int scanSource;

    /**
     * Gallery-decoded text waiting to be shown; valid only while hasPendingText is true.
     */
    private String scanText;

    private String scanUrl;

    /**
     * Longest side, in pixels, above which a gallery image is subsampled before decoding.
     */
    private float maxDecodeSize = 1280;

    /**
     * Asked for together in startScanning under request code 321, the same code the permission
     * callback checks.
     */
    private String requiredPermissions[] = new String[]{Manifest.permission.CAMERA, Manifest.permission
            .READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE};

    /**
     * The constant's ordinal is the integer the caller puts in the "source" extra, so
     * ORDER_DELIVER is 0.
     */
    public enum ScanSource {
        ORDER_DELIVER, // 发货扫描
    }

    /**
     * Cleared whenever a tip popup is shown and set again when it is dismissed; toggleLight and
     * pickPictureFromAlbum do nothing while it is false.
     */
    private boolean scanEnabled = true;

    private boolean flashlightOn = false;

    /**
     * Set from a gallery decode in onActivityResult and consumed by the delayed task in
     * startScanning, which shows the tip and clears the flag.
     */
    private boolean hasPendingText = false;

    private boolean hasPendingUrl = false;

    /**
     * Answers the request made in startScanning; a denied request for code 321 closes the screen,
     * since scanning cannot run.
     */
    PermissionCallback permissionCallback2 = new PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode) {
            if (requestCode == 321) {
                ToastUtils.showToast("权限获取成功");
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> permissions) {
            if (requestCode == 321) {
                CaptureActivity.this.finish();
            }
        }
    };

    /**
     * 识别图片中的二维码
     */
    private Result decodeImage(String path) {
        // An empty or null path yields null, which onActivityResult treats the same as an image
        // with no code.
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        Map<DecodeHintType, String> hints = new Hashtable<>();
        // Forces UTF-8 text decoding; only the QR format is tried, because QRCodeReader is used
        // directly.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        Bitmap bitmap = loadScaledBitmap(path);
        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        // Not-found, format and checksum failures are only logged, so each leaves result null
        // rather than throwing.
        try {
            result = reader.decode(bitmap1, hints);
        } catch (NotFoundException ie) {
            Logger.e(ie, "scanningImage");
        } catch (FormatException fe) {
            Logger.e(fe, "scanningImage");
        } catch (ChecksumException ce) {
            Logger.e(ce, "scanningImage");
        }

        return result;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            this.camera = CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Logger.e(ioe, "initCamera");
            return;
        } catch (RuntimeException ex) {
            Logger.e(ex, "initCamera");
            return;
        }
        // A handler is built only when none exists, which is why startScanning quits and clears
        // the old one first; otherwise a resumed screen would keep the handler from before the
        // pause.
        if (this.captureHandler == null) {
            this.captureHandler = new CaptureHandler(this, this.decodeFormats, this.characterSet);
        }
    }

    /**
     * 缩放图像
     */
    private Bitmap loadScaledBitmap(String picturePath) {
        // 获取图片信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);

        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        int max = 0;

        // For a 1000x3000 portrait image, 3000 / 1280 = 2.34, truncated to a sample size of 2.
        if (height > width && height > this.maxDecodeSize) {
            max = height;
            float h = (float) max / (float) this.maxDecodeSize;
            scale = (int) h;
        }

        // For a 4000x3000 landscape image, 4000 / 1280 = 3.125 gives 3; the decoder may round this
        // down to a power of two. Square images match neither branch and keep a sample size of 1,
        // as does any side under 2560, since the quotient truncates to 1.
        if (height < width && width > this.maxDecodeSize) {
            max = width;
            float w = (float) max / (float) this.maxDecodeSize;
            scale = (int) w;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        // RGB_565 halves memory per pixel against ARGB_8888, which is enough for reading a
        // black-and-white code.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(picturePath, options);
    }

    /**
     * 处理扫描文本
     */
    private void handleScanText(String scanText) {
        // Maps the stored ordinal to an enum constant; -1 or any out-of-range value gives null,
        // which routes to the popup branch.
        ScanSource source = this.scanSource >= 0 && this.scanSource < ScanSource.values().length
                ? ScanSource.values()[this.scanSource] : null;
        if (source == ScanSource.ORDER_DELIVER) {
            returnShipmentResult(scanText);
        } else {
            boolean isUrl = scanText.toLowerCase().startsWith("http://") || scanText.toLowerCase().startsWith
                    ("https://");
            // Nothing is shown here; the text waits for the delayed task in startScanning, which
            // runs after onResume following the gallery pick.
            if (isUrl) {
                this.scanUrl = scanText;
                this.hasPendingUrl = true;
            } else {
                this.scanText = scanText;
                hasPendingText = true;
            }
        }
    }

    /**
     * 处理扫描结果
     */
    private void handleScanResult(String result) {
        ScanSource source = this.scanSource >= 0 && this.scanSource < ScanSource.values().length
                ? ScanSource.values()[this.scanSource] : null;
        // Same routing as handleScanText, but for camera results the popup is shown at once
        // instead of being deferred.
        if (source == ScanSource.ORDER_DELIVER) {
            returnShipmentResult(result);
        } else {
            // 处理扫描结果
            boolean isUrl = result.toLowerCase().startsWith("http://") || result.toLowerCase().startsWith
                    ("https://");
            if (isUrl) {
                this.scanUrl = result;
                showUrlTip(result);
            } else {
                showTextTip(result);
            }
        }
    }

    /**
     * 返回发货结果
     */
    private void returnShipmentResult(String result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("shipmentsOrder", result);
        // Delivery scans end the screen and hand the text back under the "shipmentsOrder" extra.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 显示文本提示框
     */
    private void showTextTip(String scanResult) {
        // The popup and its view are built lazily on first use and reused afterwards, so only the
        // text changes per scan.
        if (this.textTipPopup == null) {
            initTextTipPopup();
        }

        TextView tv_tip_text = (TextView) this.textTipPopup.getContentView().findViewById(R.id.tv_qr_code_tip_text);
        tv_tip_text.setText(scanResult);

        // Centres the popup on the viewfinder and shifts it up by 45 dp.
        int offset = DimenUtils.dipToPx(45);
        this.textTipPopup.showAtLocation(viewfinderView, Gravity.CENTER, 0, -offset);
        scanEnabled = false;
    }

    /**
     * 显示扫描提示框
     */
    private void showUrlTip(String url) {
        if (this.scanTipPopup == null) {
            initScanTipPopup();
        }

        TextView tv_tip_text = (TextView) this.scanTipPopup.getContentView().findViewById(R.id.tv_qr_code_tip_text);
        // The URL is inserted into a string resource format, so the resource must contain one
        // string placeholder.
        String description = String.format(getString(R.string.qr_code_tip_content), url);
        tv_tip_text.setText(description);

        int offset = DimenUtils.dipToPx(45);
        this.scanTipPopup.showAtLocation(viewfinderView, Gravity.CENTER, 0, -offset);
        scanEnabled = false;
    }

    /**
     * 初始化控件
     */
    private void initScanViews() {
        Window window = this.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.scan_title_background));

        viewfinderView = findViewById(R.id.viewfinder_view);
        backButton = findViewById(R.id.scan_back);
        flashlightButton = findViewById(R.id.iv_scan_flashlight);

        decodeProcessingView = findViewById(R.id.ll_decode_processing);
        decodeFailureView = findViewById(R.id.ll_decode_failure);

        // Both overlays start hidden; startScanning shows the processing view only when gallery
        // text is pending, and a failed gallery decode shows the failure view.
        decodeProcessingView.setVisibility(View.GONE);
        decodeFailureView.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    /**
     * 开始扫描
     */
    private void startScanning() {
        // Scanning setup continues below even when access is missing; the permission request
        // result arrives later through permissionCallback2.
        final boolean isDataCaptured = hasCameraPermission();
        if (!isDataCaptured) {
            requestPermissions(requiredPermissions, 321, R.string.permission_scan, permissionCallback2);
        }

        // Quitting and clearing the old handler first lets initCamera build a fresh one.
        if (this.captureHandler != null) {
            this.captureHandler.quitSynchronously();
            this.captureHandler = null;
        }

        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (this.hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        this.decodeFormats = null;
        this.characterSet = null;
        this.playBeepEnabled = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off; vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.playBeepEnabled = false;
        }
        initBeepPlayer();
        this.vibrateEnabled = true;
        Timer timer = new Timer();
        // Runs on the Timer's thread, so UI work is posted back with runOnUiThread.
        final TimerTask handleCompletedScan = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decodeProcessingView.setVisibility(View.GONE);
                        if (hasPendingText) {
                            showTextTip(scanText);
                            hasPendingText = false;
                        }
                        if (hasPendingUrl) {
                            showUrlTip(scanUrl);
                            hasPendingUrl = false;
                        }
                    }
                });
            }
        };
        // Gallery text is shown one second after the processing view appears; camera scans never
        // set the pending flags.
        if (this.hasPendingText || this.hasPendingUrl) {
            decodeProcessingView.setVisibility(View.VISIBLE);
            timer.schedule(handleCompletedScan, 1000);
        }
    }

    /**
     * 是否有相机权限
     */
    private boolean hasCameraPermission() {
        // An existing camera field counts as access without probing again.
        if (this.camera != null) {
            return true;
        }

        boolean granted = true;
        // Access is probed by opening the camera and writing back its own parameters; any
        // exception, including a denied permission, counts as no access.
        try {
            this.camera = Camera.open();
            Camera.Parameters parameters = this.camera.getParameters();
            this.camera.setParameters(parameters);
        } catch (Exception ex) {
            granted = false;
        }

        // The probe camera is released at once so CameraManager can open the device afterwards.
        if (this.camera != null) {
            try {
                this.camera.release();
            } catch (Exception ex) {
                Logger.e(ex, "hasCameraPermission");
            }
        }

        return granted;
    }

    /**
     * 打开闪光灯
     */
    private void turnOnFlashlight() {
        CameraManager.getInstance().openFlashlight();
        // The button shows the lamp_off image while the light is on and lamp_on while it is off.
        flashlightButton.setImageResource(R.mipmap.lamp_off);
    }

    /**
     * 关闭闪光灯
     */
    private void turnOffFlashlight() {
        CameraManager.getInstance().closeFlashlight();
        flashlightButton.setImageResource(R.mipmap.lamp_on);
    }

    /**
     * 绘制界面显示解码失败
     */
    private void showDecodeFailure() {
        decodeFailureView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化文本提示框
     */
    private void initTextTipPopup() {
        this.textTipView = View.inflate(getApplicationContext(), R.layout.qr_code_pop_normal_text_tip, null);

        TextView tv_confirm = this.textTipView.findViewById(R.id.tv_qr_code_confirm);
        // Confirming restarts scanning before re-enabling the flashlight and album actions.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTipPopup.dismiss();
                startScanning();
                scanEnabled = true;
            }
        });

        int width = DimenUtils.dipToPx(200);
        this.textTipPopup = new PopupWindow(this.textTipView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.textTipPopup.setTouchable(true);
    }

    /**
     * 初始化扫描提示框
     */
    private void initScanTipPopup() {
        this.scanTipView = View.inflate(getApplicationContext(), R.layout.qr_code_pop_scan_tip, null);

        TextView tv_confirm = this.scanTipView.findViewById(R.id.tv_qr_code_confirm);
        TextView tv_return = this.scanTipView.findViewById(R.id.tv_qr_code_return);

        // Confirming opens the scanned URL; the return button instead dismisses and restarts
        // scanning.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl();
                scanTipPopup.dismiss();
                scanEnabled = true;
            }
        });

        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanTipPopup.dismiss();
                scanEnabled = true;
                startScanning();
            }
        });

        int width = DimenUtils.dipToPx(200);
        this.scanTipPopup = new PopupWindow(this.scanTipView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.scanTipPopup.setTouchable(true);
    }

    /**
     * 打开URL
     */
    private void openUrl() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // 只把协议名转为小写，路径和参数保持原样
        Uri content_url = Uri.parse(this.scanUrl).normalizeScheme();
        intent.setData(content_url);
        this.startActivity(intent);
    }

    private void initBeepPlayer() {
        // The player is created once; a silent ringer mode or an earlier creation skips this.
        if (this.playBeepEnabled && this.beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.beepPlayer = new MediaPlayer();
            this.beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.beepPlayer.setOnCompletionListener(this.beepCompletionListener);
            // The raw resource is opened as a descriptor slice, so start offset and length must be
            // passed to setDataSource.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                this.beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                this.beepPlayer.setVolume(0.1f, 0.1f);
                this.beepPlayer.prepare();
            } catch (IOException ex) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (this.playBeepEnabled && this.beepPlayer != null) {
            this.beepPlayer.start();
        }
        if (this.vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 200 ms.
                vibrator.vibrate(200);
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void finishActivity() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qr_code_scan;
    }

    /**
     * Each decode counts as activity for the inactivity timer, turns off the flashlight and clears
     * the failure overlay.
     */
    public void onDecodeResult(Result resultString, Bitmap barcode) {
        this.inactivityTimer.onActivity();
        playBeepAndVibrate();

        String result = resultString.getText();
        turnOffFlashlight();
        decodeFailureView.setVisibility(View.GONE);

        // Any popup from an earlier scan is closed so only the new result is shown.
        if (this.textTipPopup != null && this.textTipPopup.isShowing()) {
            this.textTipPopup.dismiss();
        }

        if (this.scanTipPopup != null && this.scanTipPopup.isShowing()) {
            this.scanTipPopup.dismiss();
        }

        // An empty decode shows an error toast and restarts scanning instead of routing the text.
        if (StringUtils.isEmpty(result)) {
            ToastUtils.showToast(getString(R.string.qr_code_scan_error));
            startScanning();
        } else {
            handleScanResult(result);
        }
    }

    @Override
    protected void initViews() {
        // CameraManager must be initialised here, before startScanning uses its shared instance in
        // onResume.
        CameraManager.init(getApplication());
        initScanViews();

        if (getIntent() != null) {
            // Without the extra, -1 is stored and results go to the popups.
            this.scanSource = getIntent().getIntExtra("source", -1);
        }

        this.hasSurface = false;
        this.inactivityTimer = new InactivityTimer(this);
    }

    /**
     * 获取扫描句柄
     */
    public Handler getCaptureHandler() {
        return this.captureHandler;
    }

    /**
     * 获取扫描视图
     */
    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    /**
     * 描画视图
     */
    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 matches the album pick in pickPictureFromAlbum.
                case 1:
                    try {
                        Uri selectedImageUri = data.getData();
                        // Resolves the picked content URI to a file path through the MediaStore
                        // DATA column; a null cursor, missing column or unreadable file ends in
                        // the catch below.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        Result result = decodeImage(picturePath);
                        if (result != null) {
                            String content = result.getText();
                            // An empty string counts as a failed decode, as does a null result.
                            if (!"".equals(content)) {
                                handleScanText(content);
                            } else {
                                showDecodeFailure();
                            }
                        } else {
                            showDecodeFailure();
                        }
                    } catch (Exception ex) {
                        showDecodeFailure();
                        Logger.e(ex, "unknown exception");
                    }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        turnOffFlashlight();
        this.inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flashlight, handler and camera driver are all released on pause; onResume rebuilds
        // them through startScanning.
        turnOffFlashlight();

        if (this.captureHandler != null) {
            this.captureHandler.quitSynchronously();
            this.captureHandler = null;
        }

        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanning();
    }

    /**
     * 从相册选取图像
     */
    public void pickPictureFromAlbum(View view) {
        // Ignored while a tip popup is showing.
        if (!scanEnabled) {
            return;
        }

        // The flashlight goes off before the gallery opens, since the camera is released in
        // onPause anyway.
        turnOffFlashlight();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the callback fires more than once.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Resetting this makes the next startScanning wait for the surface again instead of using
        // a dead holder.
        hasSurface = false;
    }

    /**
     * 切换灯光
     */
    public void toggleLight(View view) {
        if (!scanEnabled) {
            return;
        }

        if (flashlightOn) {
            turnOffFlashlight();
        } else {
            turnOnFlashlight();
        }

        // The flag flips after the switch, so it always records the state just set.
        this.flashlightOn = !this.flashlightOn;
    }

    /**
     * 轻触界面消失失败弹出框
     */
    public void touch2Disappear(View view) {
        // Hides the decode failure overlay that a failed gallery decode showed.
        decodeFailureView.setVisibility(View.GONE);
    }
}
