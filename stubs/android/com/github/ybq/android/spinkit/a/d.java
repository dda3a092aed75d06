/*
 * Stand-in for Android-SpinKit's animator builder, under the name that the given styles in
 * spinkit/b call: keyframes for rotate (d with Integer), translate x (c), translate y (d with
 * Float), scale (a) and scale y (b), a duration, keyframe easing, a start frame, then build (a()).
 */
package com.github.ybq.android.spinkit.a;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.github.ybq.android.spinkit.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final Sprite sprite;
    private final List<PropertyValuesHolder> holders = new ArrayList<>();
    private long duration = 2000;
    private float[] easeFractions;
    private float[] startFractions;
    private int startFrame;

    public d(Sprite sprite) {
        this.sprite = sprite;
    }

    private d holder(String property, float[] fractions, Object[] values) {
        Keyframe[] keyframes = new Keyframe[values.length];
        for (int i = 0; i < values.length; i++) {
            keyframes[i] = values[i] instanceof Integer
                    ? Keyframe.ofInt(fractions[i], (Integer) values[i])
                    : Keyframe.ofFloat(fractions[i], (Float) values[i]);
        }
        holders.add(PropertyValuesHolder.ofKeyframe(property, keyframes));
        startFractions = fractions;
        return this;
    }

    public d d(float[] fractions, Integer... rotate) {
        return holder("rotate", fractions, rotate);
    }

    public d c(float[] fractions, Float... translateXPercentage) {
        return holder("translateXPercentage", fractions, translateXPercentage);
    }

    public d d(float[] fractions, Float... translateYPercentage) {
        return holder("translateYPercentage", fractions, translateYPercentage);
    }

    public d a(float[] fractions, Float... scale) {
        return holder("scale", fractions, scale);
    }

    public d b(float[] fractions, Float... scaleY) {
        return holder("scaleY", fractions, scaleY);
    }

    public d a(long duration) {
        this.duration = duration;
        return this;
    }

    public d a(float... fractions) {
        easeFractions = fractions;
        return this;
    }

    public d a(int startFrame) {
        this.startFrame = startFrame;
        return this;
    }

    public ValueAnimator a() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite,
                holders.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        if (easeFractions != null) {
            final float[] f = easeFractions;
            animator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // eases in and out within each keyframe segment
                    for (int i = 0; i < f.length - 1; i++) {
                        if (input <= f[i + 1]) {
                            float t = (input - f[i]) / (f[i + 1] - f[i]);
                            return f[i] + (f[i + 1] - f[i]) * (float) (1 - Math.cos(t * Math.PI)) / 2;
                        }
                    }
                    return input;
                }
            });
        }
        if (startFrame > 0 && startFractions != null && startFrame < startFractions.length) {
            animator.setCurrentFraction(startFractions[startFrame]);
        }
        return animator;
    }
}
