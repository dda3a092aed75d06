/*
 * Shows passports in a single-choice list, where each row has a username, an id and a radio
 * button, and tapping a row moves the selection to it. The selected position lives in the adapter,
 * not in the rows. Binding checks each radio button against it, and the click handler updates it
 * and asks for both the old and new rows to be rebound. Callers read the choice through
 * getSelectedPosition.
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
import com.jalsalia.mp.data.bean.LoginBean;

import java.util.List;

public class PassportAdapter extends RecyclerView.Adapter {

    private List<LoginBean.Data.PassportInfo.Passport> passports;
    /**
     * Starts at 0, so the first passport is selected before any tap.
     */
    private int selectedPosition = 0;

    public PassportAdapter(List<LoginBean.Data.PassportInfo.Passport> passports) {
        this.passports = passports;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public PassportViewHolder createPassportViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dialog_account_item, parent, false);
        return new PassportViewHolder(view);
    }

    public void bindPassportViewHolder(final PassportViewHolder viewHolder, final int position) {
        LoginBean.Data.PassportInfo.Passport passport = passports.get(position);
        viewHolder.nameText.setText(passport.getUsername());
        // Converted with String.valueOf so setText receives text rather than a number.
        viewHolder.idText.setText(String.valueOf(passport.getId()));
        viewHolder.radioButton.setChecked(selectedPosition == position);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row already selected changes nothing and skips the redraw.
                if (selectedPosition == position) {
                    return;
                }

                // Both rows are rebound on a later layout pass, when selectedPosition already
                // holds the new value, so the old row unchecks and the tapped row checks.
                notifyItemChanged(selectedPosition);
                notifyItemChanged(position);

                selectedPosition = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        if (passports == null) {
            return 0;
        }
        return passports.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPassportViewHolder((PassportViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPassportViewHolder(parent, viewType);
    }

    class PassportViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView nameText;
        TextView idText;
        RadioButton radioButton;

        public PassportViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cl_account);
            nameText = itemView.findViewById(R.id.tv_account_name_value);
            idText = itemView.findViewById(R.id.tv_account_id_value);
            radioButton = itemView.findViewById(R.id.rb_account_select);
        }
    }
}
