/*
 * Base adapter that stores one selected row index, where -1 means none.
 */
package com.jalsalia.mp.view.adapter;

import android.widget.BaseAdapter;

public abstract class SelectableAdapter extends BaseAdapter {
    int selectedIndex = -1;

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
