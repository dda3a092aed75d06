/*
 * Draws two cube sprites that travel around the corners of a square and rotate, shrink and grow as
 * they go. Bounds are clipped to a square, and each cube gets a quarter-size box at its top-left
 * corner, which the keyframes then move. Both cubes run the same 1800 ms animation. On N and later
 * the second cube is offset by a start frame; before N it is offset by a negative delay instead.
 */
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder;
import com.github.ybq.android.spinkit.sprite.RectSprite;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class WanderingCubes extends SpriteContainer {

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The square is clipped before super sees it, so the container and every cube share one
        // square area.
        bounds = clipSquare(bounds);
        super.onBoundsChange(bounds);
        for (int i = 0; i < getChildCount(); i++) {
            Sprite sprite = getChildAt(i);
            // For example, 200x200 bounds at (0,0) give each cube the box (0,0)-(50,50), and its
            // translation keyframes carry it out from that box.
            sprite.setDrawBounds(bounds.left, bounds.top, bounds.left + bounds.width() / 4,
                bounds.top + bounds.height() / 4);
        }
    }

    @Override
    public void onChildCreated(Sprite... sprites) {
        super.onChildCreated(sprites);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // -900 ms is half the 1800 ms duration, so the second cube starts half a cycle ahead
            // of the first.
            sprites[1].setAnimationDelay(-900);
        }
    }

    @Override
    public Sprite[] onCreateChild() {
        return new Sprite[]{
            new Cube(0), new Cube(3)
        };
    }

    private class Cube extends RectSprite {
        int startFrame;

        public Cube(int startFrame) {
            this.startFrame = startFrame;
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            // 0.5 and 0.51 hold the same position while rotation steps only from -179 to -180.
            float fractions[] = new float[]{0f, 0.25f, 0.5f, 0.51f, 0.75f, 1f};
            SpriteAnimatorBuilder transformAnimation = new SpriteAnimatorBuilder(this)
                .rotate(fractions, 0, -90, -179, -180, -270, -360)
                .translateXPercentage(fractions, 0f, 0.75f, 0.75f, 0.75f, 0f, 0f)
                .translateYPercentage(fractions, 0f, 0f, 0.75f, 0.75f, 0.75f, 0f)
                .scale(fractions, 1f, 0.5f, 1f, 1f, 0.5f, 1f)
                .duration(1800L)
                .easeInOut(fractions);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transformAnimation.startFrame(startFrame);
            }
            return transformAnimation.build();
        }
    }
}
