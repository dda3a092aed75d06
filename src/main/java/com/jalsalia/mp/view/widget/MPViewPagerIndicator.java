/*
 * Draws a row of page markers: the selected page is a wider pill, and every other page is a
 * circle. The count comes from setLength, or from the adapter of a ViewPager passed to
 * setupWithViewPager. That method also registers a listener that forwards each selected page to
 * setSelectedPosition. onMeasure sizes the view from dimension resources and the count, and onDraw
 * lays out the items left to right using the same values.
 */
package com.jalsalia.mp.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalia.mp.R;

/**
 * ViewPager指示器
 *
 */
public class MPViewPagerIndicator extends View {
    private int count;
    private int selectedPosition;

    private Paint unselectedPaint;
    private Paint selectedPaint;
    private ViewPager viewPager;
    private int itemHeight;
    private int selectedWidth;
    private int divider;

    public MPViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint.setColor(getContext().getResources().getColor(R.color.vp_indicator_unselected));
        unselectedPaint.setStyle(Paint.Style.FILL);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(getContext().getResources().getColor(R.color.vp_indicator_selected));
        selectedPaint.setStyle(Paint.Style.FILL);
    }

    public void setSelectedPosition(int selected) {
        // The valid range is 0 to count - 1. With count 0, every position throws.
        if(selected < 0 || selected > count - 1) {
            throw new IllegalArgumentException("The position is out of range");
        }
        this.selectedPosition = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero or one page draws just the pill, with no circles.
        if(count <= 1) {
            canvas.drawRoundRect(
                    new RectF(0, 0, selectedWidth, getHeight()),
                    getHeight()/2, getHeight()/2, selectedPaint
            );
            return;
        }

        // Circles are centred at y = r, so each one fills the itemHeight-tall view.
        int r = itemHeight/2;
        for(int i = 0; i < count; i++) {
            int cx = 0;
            if(i < selectedPosition) {
                // Items before the selection sit at regular steps. Example with itemHeight 10,
                // divider 6, selectedWidth 30, three items and selection 1: dot 0 starts at 0, and
                // the pill spans 16 to 46.
                cx = (itemHeight + divider) * i;
            } else if(i == selectedPosition) {
                canvas.drawRoundRect(
                        new RectF(i * (itemHeight + divider), 0, i * (itemHeight + divider) + selectedWidth, getHeight()),
                        r, r, selectedPaint);
                continue;
            } else {
                // Items after the selection shift right by the extra pill width. In the example
                // above, dot 2 starts at 16 + 36 = 52, so its centre is at 57.
                cx = (itemHeight + divider) * (i - 1) + (selectedWidth + divider);
            }
            canvas.drawCircle(cx + r, r, r, unselectedPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        itemHeight = (int) getContext().getResources().getDimension(R.dimen.staff_vp_indicator_height);
        selectedWidth = (int) getContext().getResources().getDimension(R.dimen.staff_vp_indicator_selected_width);
        divider = (int) getContext().getResources().getDimension(R.dimen.staff_vp_indicator_divide);
        
        // Measure specs are ignored. Width is one pill plus a circle and gap for each other item,
        // so the example gives 30 + 2 * 16 = 62. Height is itemHeight.
        setMeasuredDimension(selectedWidth + (itemHeight + divider) * (count - 1), itemHeight);
    }

    public void setLength(int length) {
        this.count = length;
        // A new length always resets the selection to the first page.
        this.selectedPosition = 0;
        invalidate();
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Needs the pager's adapter to be set before this call, since its count is read here.
        setLength(this.viewPager.getAdapter().getCount());
        // Removes only this indicator's own listener, so listeners registered elsewhere stay.
        this.viewPager.removeOnPageChangeListener(pageChangeListener);
        this.viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelectedPosition(position);
        }
    };
}
