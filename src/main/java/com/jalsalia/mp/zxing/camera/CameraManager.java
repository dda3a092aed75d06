/*
 * Manages the one camera the scanner uses. init creates a process-wide instance. openDriver opens
 * the camera and starts its preview once. requestPreviewFrame hands single frames to a Handler,
 * and the flash methods change the flash mode. closeDriver releases the camera so it can be opened
 * again. Frame and flash calls do nothing until openDriver has run.
 */
package com.jalsalia.mp.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理: 打开相机预览, 取预览帧, 控制闪光灯
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept. getInstance returns null until init has run.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    /**
     * Opens the camera on the surface and starts its preview.
     */
    public Camera openDriver(SurfaceHolder holder) throws IOException {
        // Later calls return the already open camera and ignore their holder.
        if (camera == null) {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
        return camera;
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's bytes as obj
     * and its width and height as arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null) {
            // No frame is requested, so a caller waiting for one never gets a message.
            return;
        }
        // This is a one-shot callback, so each frame needs its own request. That is why
        // CaptureHandler asks again after a failed decode.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
