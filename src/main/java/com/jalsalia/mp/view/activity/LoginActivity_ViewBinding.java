/*
 * Connects LoginActivity's bound fields to views under a root view. Clicks on the captcha image,
 * the login button and the refresh text go to onViewClicked, and checkbox changes go to
 * onCheckedChanged. The constructor finds each required view and registers the listeners, and it
 * stores the four views it listens to so unbind can remove exactly those listeners. unbind may run
 * only once; it nulls every bound field and clears the listeners, so no view still calls into the
 * activity.
 */
package com.jalsalia.mp.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.widget.ClearEditText;

public class LoginActivity_ViewBinding implements Unbinder {

    /**
     * Null after unbind; a second unbind call sees that and throws.
     */
    private LoginActivity target;

    private View verificationCodeView;

    private View autoNextView;

    private View loginView;

    private View refreshCodeView;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail when the id is missing under source or the view has another type,
        // so a layout mismatch fails here at once.
        target.ivLoge = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLoge'", ImageView.class);
        target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_verification_code, "field 'ivVerificationCode' and method 'onViewClicked'");
        target.ivVerificationCode = Utils.castView(view, R.id.iv_verification_code, "field 'ivVerificationCode'", ImageView.class);
        verificationCodeView = view;
        // The three click listeners are debounced: after one click, further clicks on any
        // debounced view are ignored until the main thread re-enables them, so a double tap sends
        // one login request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onViewClicked(p1);
            }
        });
        // These fields get no listeners, so no view is stored for unbind.
        target.cetAccount = Utils.findRequiredViewAsType(source, R.id.cet_account, "field 'cetAccount'", ClearEditText.class);
        target.cetPassword = Utils.findRequiredViewAsType(source, R.id.cet_password, "field 'cetPassword'", ClearEditText.class);
        target.cetVerificationCode = Utils.findRequiredViewAsType(source, R.id.cet_verification_code, "field 'cetVerificationCode'", ClearEditText.class);
        view = Utils.findRequiredView(source, R.id.chk_auto_next, "field 'chkAutoNext' and method 'onCheckedChanged'");
        target.chkAutoNext = Utils.castView(view, R.id.chk_auto_next, "field 'chkAutoNext'", CheckBox.class);
        // The checkbox listener is a plain one, not debounced, so every change in its checked
        // state reaches onCheckedChanged.
        autoNextView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p1, boolean p2) {
                target.onCheckedChanged(p1, p2);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
        loginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onViewClicked(p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_refresh_code, "field 'tvRefreshCode' and method 'onViewClicked'");
        target.tvRefreshCode = Utils.castView(view, R.id.tv_refresh_code, "field 'tvRefreshCode'", TextView.class);
        refreshCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onViewClicked(p1);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivLoge = null;
        target.tvAppName = null;
        target.ivVerificationCode = null;
        target.cetAccount = null;
        target.cetPassword = null;
        target.cetVerificationCode = null;
        target.chkAutoNext = null;
        target.btnLogin = null;
        // spinKit is not part of this binding, so LoginActivity keeps and manages its own
        // reference to it.
        target.tvRefreshCode = null;

        // Listener removal goes through the stored views rather than the target's fields, which
        // are already null at this point.
        verificationCodeView.setOnClickListener(null);
        verificationCodeView = null;
        ((CompoundButton) autoNextView).setOnCheckedChangeListener(null);
        autoNextView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        refreshCodeView.setOnClickListener(null);
        refreshCodeView = null;
    }
}
