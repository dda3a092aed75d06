/*
 * Full-screen popup that lists the adapter's items and reports the user's choice through one
 * ResultCallback. A tap on a row marks it selected in the adapter, then passes its position and
 * item to the callback. A tap that reaches the root view instead reports onFinish, so the owner
 * can close the popup.
 */
package com.jalsalia.mp.view.widget.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.activity.callback.ResultCallback;
import com.jalsalia.mp.view.adapter.SelectableAdapter;

class DropdownPopup extends PopupWindow{

    /**
     * Kept by reference, so the selected index set here can be read through the owner's reference
     * too.
     */
    private SelectableAdapter adapter;
    /**
     * Null until setItemListener is called; clicks before then still update the adapter's
     * selection but notify no one.
     */
    private ResultCallback itemListener;

    DropdownPopup(Context context, SelectableAdapter adapter) {
        this.adapter = adapter;
        initView(context);
    }

    private void initView(Context context) {
     LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.widget_dropdown_popup, null);
        ListView listView = rootView.findViewById(R.id.list_view);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before the callback runs, so an owner that reads the
                // adapter inside onResult already sees the new index.
                adapter.setSelectedIndex(position);
                if (itemListener != null) {
                    itemListener.onResult(position, adapter.getItem(position));
                }
            }
        });
        // Taps that land on the root view rather than on a list row act as a cancel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onFinish();
                }
            }
        });
    }

    void setItemListener(ResultCallback listener) {
        this.itemListener = listener;
    }
}
