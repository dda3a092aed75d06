/*
 * Sets spacing around the cells of a three-column drag-sort grid. Outer edges get a border width,
 * and the gap between neighbouring columns is split evenly over the two cells beside it. Both
 * widths are read once from dimension resources when the decoration is built.
 */
package com.jalsalia.mp.view.menuedit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;

public class DragDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight = (int) MPApplication.getInstance().getResources().getDimension(R.dimen.drag_divider_horizontal_height);

    private int dividerBorder = (int) MPApplication.getInstance().getResources().getDimension(R.dimen.drag_divider_border);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Every cell gets a bottom border but only first-row cells get a top one, so two rows are
        // one border apart, not two.
        outRect.bottom = dividerBorder;
        // first row of the three-column grid
        if (position < 3) {
            outRect.top = dividerBorder;
        }
        // With dividerHeight 10 and dividerBorder 4, a left cell gets 4/5, a middle cell 5/5 and a
        // right cell 5/4, so each inner gap is 10. An odd height such as 11 halves to 5 by integer
        // division.
        switch (position % 3) {
            case 0:
                outRect.left = dividerBorder;
                outRect.right = dividerHeight / 2;
                break;
            case 2:
                outRect.left = dividerHeight / 2;
                outRect.right = dividerBorder;
                break;
            case 1:
                outRect.left = dividerHeight / 2;
                outRect.right = dividerHeight / 2;
                break;
        }
    }
}
