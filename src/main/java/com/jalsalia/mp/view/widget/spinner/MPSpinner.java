/*
 * A spinner-like control: a clickable bar showing the current text and an arrow, which opens a
 * DropdownPopup below itself listing the adapter's items. The popup is built lazily on the first
 * click after setAdapter and reused afterwards. Its ResultCallback closes it, updates the text and
 * arrow, and forwards the chosen position to the OnSelectedChangedListener. expanded records
 * whether the popup was opened and chooses which arrow image is shown.
 */
package com.jalsalia.mp.view.widget.spinner;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.activity.callback.ResultCallback;
import com.jalsalia.mp.view.adapter.SelectableAdapter;

public class MPSpinner extends RelativeLayout implements View.OnClickListener{

    private ImageView arrowIcon;
    private TextView selectedText;
    private SelectableAdapter adapter;
    private DropdownPopup dropdownPopup;
    private boolean expanded = false;
    private OnSelectedChangedListener selectedChangedListener;

    public MPSpinner(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_mp_spinner, this);
        RelativeLayout spinnerLayout = findViewById(R.id.rl_spinner_layout);
        arrowIcon = findViewById(R.id.iv_spinner_icon);
        selectedText = findViewById(R.id.tv_selected);
        spinnerLayout.setOnClickListener(this);
    }

    /**
     * Handles both popup outcomes; each path sets expanded to false before picking the arrow
     * image, so the closed icon follows either a cancel or a choice.
     */
    private ResultCallback popupListener = new ResultCallback() {
        @Override
        public void onFinish() {
            expanded = false;
            dropdownPopup.dismiss();
            arrowIcon.setImageResource(expanded ? R.mipmap.spinner_open_icon : R.mipmap.spinner_close_icon);
        }

        @Override
        public void onResult(int position, Object result) {
            expanded = false;
            dropdownPopup.dismiss();
            // The item is cast to String, so the adapter's getItem must return String values here.
            // The colour change replaces the hint colour set by setDefaultHint.
            selectedText.setText((String)result);
            selectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_color_general_1));
            arrowIcon.setImageResource(expanded ? R.mipmap.spinner_open_icon : R.mipmap.spinner_close_icon);
            if (selectedChangedListener != null) {
                selectedChangedListener.onItemSelected(position);
            }
        }
    };

    /**
     * Shows the popup under the anchor, choosing by API level. On 24 it is placed at absolute
     * screen coordinates just below the anchor's bottom edge, and the offsets are not used. Above
     * 24 its height is first cut to the space between the anchor's visible bottom and the display
     * bottom, e.g. a 1920 px display with the anchor ending at 300 gives 1620. Below 24 a plain
     * showAsDropDown is used.
     */
    public static void showDropdown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        Log.i("Jordan"," Build.MANUFACTURER..."+ Build.MANUFACTURER);

        if(Build.VERSION.SDK_INT >= 24){
            if(Build.VERSION.SDK_INT == 24){
                // API 24 上用屏幕绝对坐标定位 PopupWindow
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int y = anchor.getHeight() + location[1];
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, y);
            } else {
                Rect visibleFrame = new Rect();
                anchor.getGlobalVisibleRect(visibleFrame);
                popupWindow.setHeight(anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom);
                popupWindow.showAsDropDown(anchor, xoff, yoff);

            }
            return;
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    private void toggleDropdown() {
        // Created once, on the first open; with no adapter yet the click does nothing. The popup
        // keeps the adapter it was built with, so a later setAdapter does not reach an existing
        // popup.
        if (dropdownPopup == null) {
            if (adapter == null) {
                return;
            }
            dropdownPopup = new DropdownPopup(getContext(), adapter);
            dropdownPopup.setItemListener(popupListener);
        }
        if (dropdownPopup.isShowing()) {
            expanded = false;
            dropdownPopup.dismiss();
        } else {
            expanded = true;
            // onOpened fires before the popup is shown, and only when opening, not when closing.
            if(selectedChangedListener!=null){
                selectedChangedListener.onOpened();
            }
            showDropdown(dropdownPopup, this, 0, 0);
        }
        // The arrow follows expanded in both branches.
        arrowIcon.setImageResource(expanded ? R.mipmap.spinner_open_icon : R.mipmap.spinner_close_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_spinner_layout:
                toggleDropdown();
                break;
        }
    }

    /**
     * Must be called before the first click for the popup to be created.
     */
    public void setAdapter(SelectableAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Placeholder text in the hint colour; a later selection replaces both the text and the
     * colour.
     */
    public void setDefaultHint(String hint) {
        selectedText.setText(hint);
        selectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.login_auto_login_text_unchecked));
    }

    public void setSelectedChangedListener(OnSelectedChangedListener listener) {
        this.selectedChangedListener = listener;
    }

    /**
     * onOpened is called each time the popup opens; onItemSelected receives the adapter position
     * of the tapped row.
     */
    public interface OnSelectedChangedListener {
        void onOpened();
        void onItemSelected(int position);
    }
}
