/*
 * Shows one row per push type, each with its name and an on/off switch. It turns the stored status
 * into the switch state when binding, and turns the switch state back into a status string when
 * the user toggles it. The result is sent to the listener together with the entry's menu key and
 * type, so that status 1 means off both on the way in and on the way out.
 */
package com.jalsalia.mp.view.pushswitch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.PushSwitchStatusBean;

import java.util.List;

public class PushSwitchAdapter extends RecyclerView.Adapter {

    private List<PushSwitchStatusBean.Data.GroupInfo> groups;

    private OnSwitchChangedListener switchListener;

    public PushSwitchAdapter(List<PushSwitchStatusBean.Data.GroupInfo> groups) {
        this.groups = groups;
    }

    public SwitchViewHolder newViewHolder(ViewGroup viewGroup, int type) {
        return new SwitchViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.push_switch_item, viewGroup, false));
    }

    public void setSwitchListener(OnSwitchChangedListener listener) {
        this.switchListener = listener;
    }

    public void bindItem(final SwitchViewHolder holder, int position) {
        final PushSwitchStatusBean.Data.GroupInfo info = groups.get(position);
        String name = info.getTypeName();
        int status = info.getStatus();
        holder.nameView.setText(name);
        // A status of 1 shows the switch off. Any other value, 0 included, shows it on.
        if (status == 1) {
            holder.switchView.setChecked(false);
        } else {
            holder.switchView.setChecked(true);
        }
        // The handler is replaced on every bind and captures the entry bound at that moment.
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String menu = info.getMenuKey();
                // The numeric type is turned into its decimal string, for example 3 becomes "3",
                // and is passed as the listener's subMenu argument.
                String type = "" + info.getType();
                // This mirrors the read mapping above: switching on sends "0" and switching off
                // sends "1".
                String isClos = isChecked ? "0" : "1";
                // With no listener set, a toggle still changes the switch on screen but is
                // reported nowhere.
                if (switchListener != null) {
                    switchListener.onSwitchChanged(menu, type, isClos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SwitchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    class SwitchViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        Switch switchView;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_push_switch_name);
            switchView = itemView.findViewById(R.id.push_switch);
        }
    }

    public interface OnSwitchChangedListener {

        void onSwitchChanged(String menu, String subMenu, String status);
    }
}
