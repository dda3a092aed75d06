/*
 * Fills one Intent step by step through chainable setters, then starts it either plainly or for a
 * result. The start can optionally skip the transition animation and optionally finish the calling
 * activity. Every call changes the same Intent, so extras from earlier calls stay for later
 * starts.
 */
package com.jalsalia.mp.view.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Builds an Intent for the given activity to start. BaseActivity.intentFor creates one.
 */
public class Navigator {
    private Intent intent;
    /**
     * Defaults to true, so the normal transition runs unless setAnimated(false) is called.
     */
    private boolean animated = true;
    private Activity activity;

    public Navigator(Activity activity) {
        this.activity = activity;
        // The Intent starts with no target, so setTargetClass must be called before start or
        // startForResult.
        intent = new Intent();
    }

    public Navigator setTargetClass(Class targetClass) {
        intent.setClass(activity, targetClass);
        return this;
    }

    public Navigator putIntExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public Navigator putStringExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public Navigator putListExtra(String key, ArrayList<? extends Parcelable> value) {
        intent.putParcelableArrayListExtra(key, value);
        return this;
    }

    public Navigator setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    /**
     * overridePendingTransition must come right after the start call; 0, 0 removes the
     * transition.
     */
    public void startForResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        if(!animated) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public void start(boolean finish) {
        activity.startActivity(intent);
        if(!animated) {
            activity.overridePendingTransition(0, 0);
        }
        // finish comes after startActivity, so the next screen is already being launched when this
        // one closes.
        if(finish) {
            activity.finish();
        }
    }
}
