/*
 * Runs the login screen: it fetches and shows a captcha, checks the account, password and captcha
 * input, and passes requests to a ProfileContract presenter whose results come back through the
 * show* callbacks. A login may pass through a passport chooser, a challenge screen started for a
 * result and a store chooser. It ends in showStoreSwitched, which saves the store and opens
 * MainActivity with the jump extras this screen was launched with. On start it unpacks a bundled
 * web asset archive when the stored version is older, then runs an update check. Login and
 * challenge failures request a new captcha.
 */
package com.jalsalia.mp.view.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.github.ybq.android.spinkit.SpinKitView;
import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.bean.LoginBean;
import com.jalsalia.mp.data.bean.StoreBean;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.mvp.ProfileContract;
import com.jalsalia.mp.presenter.LoginPresenter;
import com.jalsalia.mp.push.PushManager;
import com.jalsalia.mp.update.UpdateChecker;
import com.jalsalia.mp.util.NetworkUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.StoragePathUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.util.ZipUtil;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.adapter.PassportAdapter;
import com.jalsalia.mp.view.adapter.StoreAdapter;
import com.jalsalia.mp.view.dialog.MPDialog;
import com.jalsalia.mp.view.widget.ClearEditText;

import java.util.List;

public class LoginActivity extends BaseActivity implements ProfileContract.ProfileView {

    @BindView(R.id.iv_logo)
    ImageView ivLoge;

    @BindView(R.id.tv_app_name)
    TextView tvAppName;

    @BindView(R.id.iv_verification_code)
    ImageView ivVerificationCode;

    SpinKitView spinKit;

    @BindView(R.id.cet_account)
    ClearEditText cetAccount;

    @BindView(R.id.cet_password)
    ClearEditText cetPassword;

    @BindView(R.id.cet_verification_code)
    ClearEditText cetVerificationCode;

    @BindView(R.id.chk_auto_next)
    CheckBox chkAutoNext;

    @BindView(R.id.btn_login)
    Button btnLogin;

    @BindView(R.id.tv_refresh_code)
    TextView tvRefreshCode;

    /**
     * Assigned only in attachPresenter; every presenter call below assumes it is non-null.
     */
    private ProfileContract.ProfilePresenter presenter;
    private ValueAnimator fadeAnimator;
    private MPDialog storeDialog;
    /**
     * challengeId, challengePid and challengeUserId are filled by showChallenge and read back in
     * onActivityResult, because the result intent carries only the token.
     */
    private String challengeId;
    private String challengePid;
    private String challengeUserId;
    /**
     * jumpUrl, messageId and jumpType come from the launching intent and go unchanged to
     * MainActivity in jumpToMain.
     */
    private String jumpUrl;
    private String messageId;
    private int jumpType;

    /**
     * Example: a stored version of 2.5 is below 2.9, so the archive is unpacked on a new thread,
     * 2.9 is saved and startUpdate is posted back to the UI thread; a stored 2.9 or higher goes
     * straight to startUpdate.
     */
    private void checkH5Version() {
        float localVersion = SpUtils.getDefault().getFloat("local_h5_version");
        if (localVersion < 0 || localVersion < 2.9F) {
            new Thread() {
                public void run() {
                    try {
                        ZipUtil.unzipAsset("build.zip", StoragePathUtils.getH5Dir(), true, true);
                        // Written only after unzipAsset returns without throwing, so a failed
                        // unpack is tried again on the next launch.
                        prefs.putFloat("local_h5_version", 2.9F);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Outside the try, so the update check still starts when unpacking fails.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            startUpdate();
                        }
                    });
                }
            }.start();

        } else {
            startUpdate();

        }


    }

    private void startUpdate() {
        // Records in a static flag on the application class that the update check has been
        // started.
        MPApplication.updateChecked = true;
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.checkUpdateAutomatically();
    }

    private void updateAppName() {
        ServerConfig.Stage env = ServerConfig.getStage();
        int rid;
        // Any stage other than AUTO, DEV and TEST gets the default label.
        switch (env) {
            case AUTO:
                rid = R.string.splash_app_name_auto;
                break;
            case DEV:
                rid = R.string.splash_app_name_d;
                break;
            case TEST:
                rid = R.string.splash_app_name_t;
                break;
            default:
                rid = R.string.splash_app_name_p;
                break;
        }
        tvAppName.setText(rid);
    }

    private void refreshVerificationCode() {
        // 网络连接失败
        if (!NetworkUtils.isConnected()) {
            // Offline: no request is sent, and the refresh text replaces the spinner and the image
            // so the user can tap it to retry.
            tvRefreshCode.setVisibility(View.VISIBLE);
            spinKit.setVisibility(View.GONE);
            ivVerificationCode.setVisibility(View.GONE);
            ToastUtils.showToast(R.string.network_exception);
            return;
        }

        // 获取验证码
        cetVerificationCode.setText("");
        // ivVerificationCode is left as it is until showCaptcha or showCaptchaError updates it.
        tvRefreshCode.setVisibility(View.GONE);
        spinKit.setVisibility(View.VISIBLE);
        presenter.refresh();
    }

    private void playFadeInAnimation() {
        // Fades the form views from alpha 0 to 1 over one second; the logo and the refresh text
        // are not part of the fade.
        fadeAnimator = ValueAnimator.ofFloat(0, 1f);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                tvAppName.setAlpha(value);
                cetAccount.setAlpha(value);
                cetPassword.setAlpha(value);
                cetVerificationCode.setAlpha(value);
                ivVerificationCode.setAlpha(value);
                chkAutoNext.setAlpha(value);
                btnLogin.setAlpha(value);
            }
        });
        fadeAnimator.setDuration(1000);
        fadeAnimator.start();
    }

    private void attemptLogin() {
        // Inputs are trimmed, so an input of only spaces counts as empty. The first empty field,
        // checked in the order account, password, captcha, gets the toast and the focus, and
        // nothing is sent.
        String account = cetAccount.getText().toString().trim();
        String password = cetPassword.getText().toString().trim();
        String verificationCode = cetVerificationCode.getText().toString().trim();

        if (StringUtils.isEmpty(account)) {
            ToastUtils.showToast(R.string.login_activity_account_empty_hint);
            cetAccount.focusEditText(66);
            return;
        }

        if (StringUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.login_activity_password_empty_hint);
            cetPassword.focusEditText(66);
            return;
        }

        if (StringUtils.isEmpty(verificationCode)) {
            ToastUtils.showToast(R.string.login_activity_verification_code_empty_hint);
            cetVerificationCode.focusEditText(66);
            return;
        }

        // The auto-login choice is saved before the request, so it is stored even if the login
        // fails.
        prefs.putBoolean("is_auto_login", chkAutoNext.isChecked());
        presenter.login(account, password, verificationCode);
    }

    private void jumpToMain() {
        // Registers the device with the stored user id, then starts MainActivity with the jump
        // extras from the launching intent.
        PushManager push = new PushManager();
        push.reportDeviceRegistration(this, prefs.getString("login_user_id"), "1", null,
                prefs.getString("login_user_id"));


        intentFor(this)
                .setTargetClass(MainActivity.class)
                .putIntExtra("TAG_JUMP_TYPE", jumpType)
                .putStringExtra("jump_url", jumpUrl)
                .putStringExtra("message_id", messageId)
                .start(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        spinKit = findViewById(R.id.spin_kit);

        // If the extra is absent jumpType becomes -99; with no intent at all it keeps the field
        // default of 0, and jumpUrl and messageId stay null.
        Intent intent = getIntent();
        if (intent != null) {
            jumpType = intent.getIntExtra("TAG_JUMP_TYPE", -99);
            jumpUrl = intent.getStringExtra("jump_url");
            messageId = intent.getStringExtra("message_id");
        }

        // check h5 version
        checkH5Version();

        // translucent status bar and navigation bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
                .LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Must come before refreshVerificationCode below, which calls presenter.refresh(); the
        // presenter field is set only through attachPresenter.
        new LoginPresenter(this);
        // update app name
        updateAppName();

        // add fade in animation
        cetAccount.focusEditText(66);
        playFadeInAnimation();

        // In the TEST and DEV stages the account and password are filled in; other stages start
        // empty.
        ServerConfig.Stage env = ServerConfig.getStage();
        if (env == ServerConfig.Stage.TEST) {
            cetAccount.setText("test.user@mail.example");
            cetPassword.setText("TEST_PASSWORD_PLACEHOLDER");
        } else if (env == ServerConfig.Stage.DEV) {
            cetAccount.setText("dev.user@mail.example");
            cetPassword.setText("DEV_PASSWORD_PLACEHOLDER");
        }

        // get verification code
        refreshVerificationCode();

        // 验证码输入框
        cetVerificationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action submits, but true is returned for every action, so the
                // editor handles none of them itself.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    attemptLogin();
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode. 101 carries the token that finishes login together with the
        // ids saved by showChallenge, 102 shows the failure and fetches a new captcha, and any
        // other result is ignored.
        switch (resultCode) {
            case 101:
                String token = data.getStringExtra("challenge_token_key");
                presenter.loginWithChallenge(challengeId, token, challengePid, challengeUserId);
                break;

            case 102:
                ToastUtils.showToast(R.string.login_activity_challenge_fail);
                refreshVerificationCode();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        pressBackToExit();
    }

    @Override
    protected int[] getTouchableIds() {
        return new int[]{R.id.cet_account, R.id.cet_password, R.id.cet_verification_code};
    }

    @OnCheckedChanged(R.id.chk_auto_next)
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The checked state uses the normal text colour and the unchecked state its own colour.
        chkAutoNext.setTextColor(b ? getResources().getColor(R.color.common_text_color_normal)
                : getResources().getColor(R.color.login_auto_login_text_unchecked));
    }

    @OnClick({R.id.btn_login, R.id.tv_refresh_code, R.id.iv_verification_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.tv_refresh_code:
            // Clearing here also covers the offline case, where refreshVerificationCode returns
            // before it clears the input.
            case R.id.iv_verification_code:
                // clear the verification code and fetch a new one
                cetVerificationCode.setText("");
                cetVerificationCode.focusEditText(66);
                refreshVerificationCode();
                break;
        }
    }

    @Override
    public void showResult(int code, String message) {
        ToastUtils.showToast(message);
        prefs.putString("login_shop_token_key", "");
        prefs.putString("login_user_id", "");
        // get verification code
        refreshVerificationCode();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, String code) {
        // The code text goes into the input only in DEV or TEST; other stages show the image
        // alone.
        if (code != null) {
            ServerConfig.Stage env = ServerConfig.getStage();
            if (env == ServerConfig.Stage.DEV || env == ServerConfig.Stage.TEST) {
                cetVerificationCode.setText(code);
            }
        }

        // Swaps the spinner and refresh text for the image, undoing the loading state set in
        // refreshVerificationCode.
        spinKit.setVisibility(View.GONE);
        tvRefreshCode.setVisibility(View.GONE);
        ivVerificationCode.setVisibility(View.VISIBLE);
        ivVerificationCode.setImageBitmap(bitmap);

    }

    @Override
    public void attachPresenter(ProfileContract.ProfilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showPassports(final LoginBean.Data.PassportInfo p, final List<LoginBean.Data.PassportInfo.Passport> passports) {
        new MPDialog.Builder()
                .setTitleRes(R.string.dialog_select_account_title)
                .setAdapter(new PassportAdapter(passports))
                .setPositiveListener(new MPDialog.ButtonListener() {
                    @Override
                    public void onClick(MPDialog dialog) {
                        // The selected position indexes back into passports, so the adapter must
                        // list the same items in the same order.
                        int selectedIndex = ((PassportAdapter) dialog.getAdapter()).getSelectedPosition();
                        LoginBean.Data.PassportInfo.Passport passport = passports.get(selectedIndex);
                        presenter.createChallenge(p.getPid(), String.valueOf(passport.getId()));

                        dialog.dismiss();
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "accountList");
    }

    @Override
    public void showStore(StoreBean.Data store) {
        String token = prefs.getString("login_sup_token");
        presenter.switchStore(token, store.getStoreId(), store.getStoreName());
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void showStoreSwitched(String storeId, String storeName) {
        // The store id and name are saved before jumpToMain, so they are in place when
        // MainActivity starts.
        prefs.putString("login_store_id", storeId);
        prefs.putString("login_store_name", storeName);

        jumpToMain();

        // The store dialog's own button does not dismiss it; it closes here only after a
        // successful switch, so after a failure it stays open for another choice.
        if (storeDialog != null && storeDialog.isDialogShowing()) {
            storeDialog.dismiss();
        }
    }

    @Override
    public void showChallenge(String pid, String userId, String challengeId, String token) {
        // Kept for onActivityResult, which needs these ids together with the token returned by the
        // challenge screen.
        this.challengePid = pid;
        this.challengeUserId = userId;
        this.challengeId = challengeId;

        intentFor(this)
                .setTargetClass(ChallengeActivity.class)
                .putStringExtra("challengeId", challengeId)
                .putStringExtra("challengeSign", token)
                .startForResult(100);
    }

    @Override
    public void showStoreChoice(final List<StoreBean.Data> stores) {
        // Kept in a field so that showStoreSwitched can dismiss it after a successful switch.
        storeDialog = new MPDialog.Builder()
                .setTitleRes(R.string.dialog_select_store_title)
                .setAdapter(new StoreAdapter(stores))
                .setPositiveListener(new MPDialog.ButtonListener() {
                    @Override
                    public void onClick(MPDialog dialog) {
                        int selectedIndex = ((StoreAdapter) dialog.getAdapter()).getSelectedPosition();
                        StoreBean.Data store = stores.get(selectedIndex);
                        String token = prefs.getString("login_sup_token");
                        presenter.switchStore(token, store.getStoreId(), store.getStoreName());
                    }
                })
                .build();

        storeDialog.show(getSupportFragmentManager(), "storeList");
    }

    @Override
    public void showCaptchaError() {
        ToastUtils.showToast(R.string.login_activity_verification_code_failure);
        // Leaves only the refresh text visible, so the user can tap it to try again.
        spinKit.setVisibility(View.GONE);
        ivVerificationCode.setVisibility(View.GONE);
        tvRefreshCode.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSwitchStoreError() {
        // An open store dialog stays open, so another store can be chosen.
        ToastUtils.showToast(R.string.mine_page_switch_store_fail);
    }

    @Override
    public void showChallengeError(int code, String info) {
        // Shows the server's text and fetches a new captcha for the next login attempt.
        ToastUtils.showToast(info);
        refreshVerificationCode();
    }
}
