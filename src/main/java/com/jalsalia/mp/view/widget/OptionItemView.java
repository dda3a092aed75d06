/*
 * A settings-style row built from an inflated layout with three text views: an option label, an
 * optional suffix and a new-version marker. The constructor inflates first, then applies XML
 * attributes that set the label and whether the suffix is shown. The setters write straight to
 * those views, and the int overloads resolve string resources first.
 */
package com.jalsalia.mp.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalia.mp.R;

public class OptionItemView extends RelativeLayout {
    private TextView optionView;
    private TextView suffixView;
    private TextView newVersionView;
    private String optionText;
    private boolean showSuffix;

    public OptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        parseAttributes(attrs);
    }

    private void initViews() {
        View rootView = View.inflate(getContext(), R.layout.widget_option_item_view, this);
        optionView = rootView.findViewById(R.id.tv_option);
        suffixView = rootView.findViewById(R.id.tv_suffix);
        newVersionView = rootView.findViewById(R.id.tv_new_version);
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.OptionItemView);
        // Index 1 holds the label text. The index 0 boolean controls suffix visibility and
        // defaults to hidden.
        optionText = typedArray.getString(1);
        showSuffix = typedArray.getBoolean(0, false);

        setOptionText(optionText);
        if(showSuffix) suffixView.setVisibility(VISIBLE);
        else suffixView.setVisibility(GONE);
        // Recycled only after both attributes have been read and applied.
        typedArray.recycle();
    }

    public void setOptionText(String text) {
        optionView.setText(text);
    }

    public void setOptionText(int res) {
        setOptionText(getContext().getString(res));
    }

    public void setSuffix(String text) {
        suffixView.setText(text);
    }

    public void setSuffix(int res) {
        setSuffix(getContext().getString(res));
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        // Only this method changes the marker. Its starting visibility comes from the inflated
        // layout.
        newVersionView.setVisibility(hasNewVersion ? VISIBLE : GONE);
    }
}
