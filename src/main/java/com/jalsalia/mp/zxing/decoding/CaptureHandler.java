/*
 * Runs the scan loop across two threads. This handler lives on the main looper, and decodeHandler
 * runs on its own HandlerThread. The constructor asks CameraManager for a frame addressed to
 * decodeHandler. decode processes it there and posts success or failure back to this handler. A
 * failure asks for the next frame. The first success stops the loop and hands the Result to
 * CaptureActivity.
 */
package com.jalsalia.mp.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalsalia.mp.zxing.activity.CaptureActivity;
import com.jalsalia.mp.zxing.camera.CameraManager;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描句柄: 把相机预览帧交给解码线程, 识别出的结果回到界面线程
 */
public final class CaptureHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Used only on the decode thread, inside decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Read and written on the main thread. Once it is false, every later result or failure is
     * dropped.
     */
    private boolean running = true;

    /**
     * Without formats it reads QR codes; without a character set it reads UTF-8.
     */
    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                decodeFormats == null || decodeFormats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, characterSet == null ? "utf-8" : characterSet);
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };
        // CameraManager's camera must already be open. Otherwise no frame arrives and the loop
        // never starts.
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is read, from 0,0 and unmirrored, with width and height taken from
            // the frame message.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // The reader is reset after every frame, whether a code was found or not.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            // Cleared before the callback, so results already queued are ignored.
            running = false;
            activity.onDecodeResult((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread. A decode still running may still post a
            // result, but with running false that post does nothing.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
