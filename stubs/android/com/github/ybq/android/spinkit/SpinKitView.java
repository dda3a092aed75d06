/*
 * Stand-in for Android-SpinKit's view (not served by any registry here): a ProgressBar whose
 * indeterminate drawable is the given wave style (com.github.ybq.android.spinkit.style.Wave).
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.Wave;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new Wave());
    }
}
