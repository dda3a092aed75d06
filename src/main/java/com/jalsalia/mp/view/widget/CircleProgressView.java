/*
 * Draws a circular progress indicator: a ring outline in the primary colour with a solid pie wedge
 * that grows clockwise from the top. Callers pass either a percentage, which setPercent turns into
 * degrees, or degrees directly through setProgress. Each call stores the angle, notifies the
 * listener when it equals 360, and invalidates so onDraw repaints.
 */
package com.jalsalia.mp.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalia.mp.R;

public class CircleProgressView extends View {
    private Paint paint;
    private int progress;
    private StateProgressListener listener;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        progress = 0;
    }

    private void drawProgress(Canvas canvas) {
        int center = getWidth() / 2;
        // The centre is taken from the width and used for both x and y. The radius sits 2 px
        // inside so the 2 px stroke stays within the view.
        int radius = center - 2;

        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawCircle(center, center, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Sweeps progress degrees starting at -90, which is twelve o'clock. With useCenter true
        // and a FILL style this draws a solid slice instead of an arc.
        canvas.drawArc(oval, -90, progress, true, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }


    public void setListener(StateProgressListener listener) {
        this.listener = listener;
    }

    public void setPercent(int percent) {
        // 50 gives 180 degrees; 33 gives 118.8, which truncates to 118. Only 100 reaches the 360
        // that triggers onComplete.
        int progress = (int) (percent / 100f * 360);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Fires only on exact equality, and again on every call that passes 360.
        if (progress == 360 && listener != null) {
            listener.onComplete();
        }
        invalidate();
    }

    public interface StateProgressListener {
        void onComplete();
    }
}
