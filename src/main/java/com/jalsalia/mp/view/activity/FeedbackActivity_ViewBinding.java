/*
 * Connects FeedbackActivity's view fields to views found under a root view and wires three inputs
 * to the activity. The comment and contact EditTexts pass each finished edit to onCommentChanged
 * and onContactChanged, and the submit button passes clicks to onViewClicked. The constructor does
 * every lookup and listener registration, and it keeps the views it listens to and their watchers
 * so unbind can detach exactly those objects. unbind may run only once; afterwards the activity's
 * bound fields are null and no listener still points at the activity.
 */
package com.jalsalia.mp.view.activity;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.widget.spinner.MPSpinner;

public class FeedbackActivity_ViewBinding implements Unbinder {

    /**
     * Set to null in unbind, which uses that to detect a second call.
     */
    private FeedbackActivity target;

    /**
     * Kept with commentWatcher because unbind needs both this view and the same watcher instance
     * to remove it.
     */
    private View commentView;

    private TextWatcher commentWatcher;

    private View contactView;

    private TextWatcher contactWatcher;

    private View submitView;

    public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails when the id is missing under source or the view has another
        // type, so a layout mismatch shows up here rather than as a null field later.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.spCategory = Utils.findRequiredViewAsType(source, R.id.sp_category, "field 'spCategory'", MPSpinner.class);
        view = Utils.findRequiredView(source, R.id.comment, "field 'etComment' and method 'onCommentChanged'");
        target.etComment = Utils.castView(view, R.id.comment, "field 'etComment'", EditText.class);
        commentView = view;
        // Only afterTextChanged forwards, once per change, with the whole Editable; the other two
        // callbacks are empty.
        commentWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void afterTextChanged(Editable p1) {
                target.onCommentChanged(p1);
            }
        };
        ((TextView) view).addTextChangedListener(commentWatcher);
        // tvNumber gets no listener, so no view is stored for it to clean up.
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.number, "field 'tvNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.et_contact, "field 'etContact' and method 'onContactChanged'");
        target.etContact = Utils.castView(view, R.id.et_contact, "field 'etContact'", EditText.class);
        contactView = view;
        contactWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void afterTextChanged(Editable p1) {
                target.onContactChanged(p1);
            }
        };
        ((TextView) view).addTextChangedListener(contactWatcher);
        view = Utils.findRequiredView(source, R.id.button_submit, "field 'btnSubmit' and method 'onViewClicked'");
        target.btnSubmit = Utils.castView(view, R.id.button_submit, "field 'btnSubmit'", Button.class);
        submitView = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // thread re-enables them after the current click, so a double tap reaches onViewClicked
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onViewClicked(p1);
            }
        });
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.tvTitle = null;
        target.spCategory = null;
        target.etComment = null;
        target.tvNumber = null;
        target.etContact = null;
        target.btnSubmit = null;

        ((TextView) commentView).removeTextChangedListener(commentWatcher);
        // Removes the same watcher instance that the constructor added; clearing both references
        // leaves the binding holding no views once unbind returns.
        commentWatcher = null;
        commentView = null;
        ((TextView) contactView).removeTextChangedListener(contactWatcher);
        contactWatcher = null;
        contactView = null;
        // Setting a null listener detaches the activity from the submit button.
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
