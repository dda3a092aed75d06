/*
 * Lets the user reorder a MenuEditAdapter's items by long-press dragging in any direction, while
 * swiping is switched off. Each move rewrites the adapter's own list in place and then tells the
 * RecyclerView about it. A dragged cell is faded and enlarged when the drag starts and restored by
 * clearView when it ends.
 */
package com.jalsalia.mp.view.menuedit;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;

public class DragTouchCallback extends ItemTouchHelper.Callback {

    private MenuEditAdapter adapter;

    public DragTouchCallback(MenuEditAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The second argument 0 turns swiping off, which is why onSwiped has no body.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder.itemView.setAlpha(0.6F);
            viewHolder.itemView.setScaleX(1.1F);
            viewHolder.itemView.setScaleY(1.1F);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Moving one slot at a time shifts every item in between by one place. For example, from 1
        // to 4 swaps (1,2), (2,3) and (3,4), so the dragged item lands at 4 and the items from 2
        // to 4 move back to 1 to 3.
        if (from < to) {
            for (int i = from; i < to; ) {
                Collections.swap(adapter.getItems(), i, ++i);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(adapter.getItems(), i, i - 1);
            }
        }
        // The change goes through recyclerView.getAdapter(), so the list swapped above must belong
        // to that same adapter.
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0F);
        viewHolder.itemView.setScaleX(1.0F);
        viewHolder.itemView.setScaleY(1.0F);
    }
}
