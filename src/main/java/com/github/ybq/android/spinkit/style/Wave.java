/*
 * Draws five vertical bars that grow and shrink in turn, making a wave. Each bar is placed in its
 * own fifth of a square area and shares one 1200 ms scaleY animation. A delay of 100 ms per index
 * staggers the bars from left to right.
 */
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder;
import com.github.ybq.android.spinkit.sprite.RectSprite;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class Wave extends SpriteContainer {

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Here super gets the unclipped bounds; only the bars' own boxes use the square.
        super.onBoundsChange(bounds);
        bounds = clipSquare(bounds);
        int width = bounds.width() / getChildCount();
        // Example: with a 100 px square, each slot is 20 px wide and barWidth = 100/5*3/5 = 12.
        // Bar i then spans from 20i+4 to 20i+16, each bar inset by a fifth of its slot.
        int barWidth = bounds.width() / 5 * 3 / 5;
        for (int i = 0; i < getChildCount(); i++) {
            Sprite sprite = getChildAt(i);
            sprite.setDrawBounds(bounds.left + i * width + width / 5, bounds.top,
                bounds.left + i * width + width / 5 + barWidth, bounds.bottom);
        }
    }

    @Override
    public Sprite[] onCreateChild() {
        Sprite[] sprites = new WaveItem[5];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new WaveItem();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Delays run from 600 to 1000 ms on N and later, and from -1200 to -800 ms before
                // N. Either way, neighbouring bars stay 100 ms apart.
                sprites[i].setAnimationDelay((i * 100) + 600);
            } else {
                sprites[i].setAnimationDelay((i * 100) - 1200);
            }
        }
        return sprites;
    }

    private class WaveItem extends RectSprite {
        WaveItem() {
            // 0.4 is also the animation's first and resting value, so a bar does not jump when its
            // animation starts.
            setScaleY(0.4f);
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            // A bar grows to full height by 0.2 and returns to 0.4 by 0.4. It then rests for the
            // last 60% of each cycle, while later bars take their turn.
            float fractions[] = new float[]{0f, 0.2f, 0.4f, 1f};
            return new SpriteAnimatorBuilder(this)
                .scaleY(fractions, 0.4f, 1f, 0.4f, 0.4f)
                .duration(1200L)
                .easeInOut(fractions)
                .build();
        }
    }
}
