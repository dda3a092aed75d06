/*
 * Single-choice list of stores, where each row shows a store name and a radio button and tapping a
 * row moves the selection to it. The selected position is kept in the adapter. Binding checks each
 * radio button against it, and the click handler changes it and rebinds the old and new rows.
 * getSelectedPosition gives the caller the current choice.
 */
package com.jalsalia.mp.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.StoreBean;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter {

    private List<StoreBean.Data> stores;
    /**
     * Starts at 0, so the first store is chosen before any tap.
     */
    private int selectedPosition = 0;

    public StoreAdapter(List<StoreBean.Data> stores) {
        this.stores = stores;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public StoreViewHolder createStoreViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dialog_store_item, parent, false);
        return new StoreViewHolder(view);
    }

    public void bindStoreViewHolder(final StoreViewHolder viewHolder, final int position) {
        StoreBean.Data data = stores.get(position);
        viewHolder.nameText.setText(data.getStoreName());
        viewHolder.radioButton.setChecked(selectedPosition == position);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row already chosen returns without redrawing anything.
                if (selectedPosition == position) {
                    return;
                }

                // The two rows are rebound on a later layout pass, after selectedPosition below
                // has taken the new value, so the old row unchecks and the tapped one checks.
                notifyItemChanged(selectedPosition);
                notifyItemChanged(position);

                selectedPosition = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        if (stores == null) {
            return 0;
        }
        return stores.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindStoreViewHolder((StoreViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStoreViewHolder(parent, viewType);
    }

    class StoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameText;
        RadioButton radioButton;

        public StoreViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cl_store);
            nameText = itemView.findViewById(R.id.tv_store_name);
            radioButton = itemView.findViewById(R.id.rb);
        }
    }
}
