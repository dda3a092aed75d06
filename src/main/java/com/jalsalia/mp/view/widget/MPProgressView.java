/*
 * Draws a pill-shaped download bar with a centred label. onMeasure sizes the view and rebuilds the
 * rounded rect that every drawing step reuses, so drawing depends on a prior measure pass. onDraw
 * paints three layers in order: the full track, then the dark fill clipped to the progress
 * fraction, then the text on top. The first setProgress call switches the bar into downloading
 * mode, which changes both the track colour and the label.
 */
package com.jalsalia.mp.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalia.mp.R;
import com.jalsalia.mp.util.StringUtils;

/**
 * MP进度条
 *
 */
public class MPProgressView extends View {
    private Paint lightPaint;
    private Paint darkPaint;
    private Paint textPaint;
    private RectF rect;
    private Rect textBounds;
    /**
     * Fraction of the width to fill, multiplied by the measured width. For example, 0.5 on a 400
     * px bar fills 200 px.
     */
    private float progress;
    private int defaultHeight;
    /**
     * Set to true only by setProgress. None of the code here sets it back to false.
     */
    private boolean downloading = false;

    public MPProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void drawTrack(Canvas canvas) {
        // Before downloading, the track uses the dark colour, the same as the fill, so the bar
        // looks solid. During download the light track lets the dark fill show progress.
        if(downloading) {
            lightPaint.setColor(getResources().getColor(R.color.update_download_light));
        } else {
            lightPaint.setColor(getResources().getColor(R.color.update_download_dark));
        }
        // A corner radius of half the height (integer division) gives semicircular ends.
        canvas.drawRoundRect(rect, getMeasuredHeight() / 2, getMeasuredHeight() / 2, lightPaint);
    }

    private void initPaints() {
        defaultHeight = (int) getContext().getResources().getDimension(R.dimen.update_dialog_progress_view_default_height);
        
        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setColor(getResources().getColor(R.color.update_download_light));

        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkPaint.setColor(getResources().getColor(R.color.update_download_dark));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(getResources().getDimension(R.dimen.update_dialog_downloading_text_size));

        textBounds = new Rect();
    }
    
    private void drawProgress(Canvas canvas) {
        canvas.save();
        // Clipping keeps the full rect's rounded left end and cuts the fill flat at the progress
        // edge.
        canvas.clipRect(0, 0,getMeasuredWidth() * progress, getMeasuredHeight());
        canvas.drawRoundRect(rect, getMeasuredHeight() / 2, getMeasuredHeight() / 2, darkPaint);
        canvas.restore();
    }
    
    private void drawText(Canvas canvas) {
        String str = null;
        if(downloading) {
            str = getResources().getString(R.string.update_downloading_text);
        } else {
            str = getResources().getString(R.string.update_start_download);
        }
        if(StringUtils.isEmpty(str)) return;
        
        textPaint.getTextBounds(str,0, str.length(),textBounds);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        
        // With width 400 and text width 120, x is 140. With height 40 and text height 16, the
        // baseline is 28, which puts text without descenders about mid-height.
        canvas.drawText(str, (getMeasuredWidth() - textWidth)/2, getMeasuredHeight()/2 + textHeight / 2, textPaint);
    }
    
    public boolean isDownloading() {
        return downloading;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        // Only AT_MOST reaches this branch, and it uses the default height from resources. EXACTLY
        // and UNSPECIFIED take the spec size.
        if(heightMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.EXACTLY) {
            height = defaultHeight;
        } else {
            height = heightSize;
        }

        setMeasuredDimension(widthSize, height);
        // Rebuilt on every measure pass so drawing matches the current size.
        rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setProgress(float progress) {
        downloading = true;
        this.progress = progress;
        invalidate();
    }
}
