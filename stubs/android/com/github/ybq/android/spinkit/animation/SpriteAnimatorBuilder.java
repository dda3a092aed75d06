/*
 * Stand-in for Android-SpinKit's animator builder, which the given styles in spinkit/style call:
 * keyframes for rotate, translate x and y, scale and scale y, a duration, keyframe easing, a start
 * frame, then build.
 */
package com.github.ybq.android.spinkit.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.github.ybq.android.spinkit.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

public class SpriteAnimatorBuilder {
    private final Sprite sprite;
    private final List<PropertyValuesHolder> holders = new ArrayList<>();
    private long duration = 2000;
    private float[] easeFractions;
    private float[] startFractions;
    private int startFrame;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    private SpriteAnimatorBuilder holder(String property, float[] fractions, Object[] values) {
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

    public SpriteAnimatorBuilder rotate(float[] fractions, Integer... rotate) {
        return holder("rotate", fractions, rotate);
    }

    public SpriteAnimatorBuilder translateXPercentage(float[] fractions, Float... translateXPercentage) {
        return holder("translateXPercentage", fractions, translateXPercentage);
    }

    public SpriteAnimatorBuilder translateYPercentage(float[] fractions, Float... translateYPercentage) {
        return holder("translateYPercentage", fractions, translateYPercentage);
    }

    public SpriteAnimatorBuilder scale(float[] fractions, Float... scale) {
        return holder("scale", fractions, scale);
    }

    public SpriteAnimatorBuilder scaleY(float[] fractions, Float... scaleY) {
        return holder("scaleY", fractions, scaleY);
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public SpriteAnimatorBuilder easeInOut(float... fractions) {
        easeFractions = fractions;
        return this;
    }

    public SpriteAnimatorBuilder startFrame(int startFrame) {
        this.startFrame = startFrame;
        return this;
    }

    public ValueAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite,
                holders.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        if (easeFractions != null) {
            final float[] f = easeFractions;
            // SpinKit eases each keyframe segment with a cubic Bézier ease-in-out curve; this stub
            // uses a half-cosine curve per segment instead, so timing inside a segment differs
            // slightly.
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
