/*
 * Stand-in for Android-SpinKit's Sprite: a drawable that draws itself moved, scaled and rotated
 * by the animator that its style builds.
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private float scale = 1f;
    private float scaleY = 1f;
    private int rotate;
    private float translateXPercentage;
    private float translateYPercentage;
    private int animationDelay;
    private int alpha = 255;
    private int color = 0xFF1E88E5;
    private ValueAnimator animator;
    private Rect drawBounds = new Rect();

    public abstract ValueAnimator onCreateAnimation();

    protected abstract void drawSelf(Canvas canvas);

    public int getColor() {
        return color;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setTranslateXPercentage(float percentage) {
        translateXPercentage = percentage;
    }

    public void setTranslateYPercentage(float percentage) {
        translateYPercentage = percentage;
    }

    public void setAnimationDelay(int delay) {
        animationDelay = delay;
    }

    public Rect getDrawBounds() {
        return drawBounds;
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        drawBounds = new Rect(left, top, right, bottom);
    }

    protected Rect clipSquare(Rect rect) {
        int size = Math.min(rect.width(), rect.height());
        int cx = rect.centerX();
        int cy = rect.centerY();
        return new Rect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        setDrawBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Moves only by a fraction of the bounds and applies no camera tilt, unlike SpinKit, whose
     * sprite also takes pixel offsets and X and Y rotation.
     */
    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(translateXPercentage * getBounds().width(), translateYPercentage * getBounds().height());
        canvas.scale(scale, scale * scaleY, drawBounds.centerX(), drawBounds.centerY());
        canvas.rotate(rotate, drawBounds.centerX(), drawBounds.centerY());
        drawSelf(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = onCreateAnimation();
            if (animator == null) return;
            animator.addUpdateListener(this);
            animator.setStartDelay(Math.max(0, animationDelay));
        }
        animator.start();
    }

    /**
     * Only ends the animator; SpinKit's stop also drops its update listeners and puts scale,
     * rotation and offsets back to their defaults.
     */
    @Override
    public void stop() {
        if (animator != null) animator.end();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
