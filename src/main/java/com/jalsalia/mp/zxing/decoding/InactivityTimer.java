/*
 * Finishes an activity once five minutes pass without an onActivity call.
 */
package com.jalsalia.mp.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 五分钟没有扫描结果时关闭扫描界面
 */
public final class InactivityTimer {

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        // Removing first keeps at most one pending finish, so each call restarts the full delay.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    /**
     * Cancels the pending finish. Without this call, the finish still runs once the delay ends.
     */
    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
