/*
 * Runs the launch screen: the app name and slogan rise and fade in, then rise further and fade
 * out, and when that ends the screen either starts a token login with saved credentials or slides
 * the logo away and opens the login screen. Token login answers through showSuccess, which
 * registers the device and posts message 0, or showLoginError, which runs the logo exit and posts
 * message 1. The handler turns those messages into the move to the main or login screen, each
 * carrying the jump type, url and message id from the launch intent.
 */
package com.jalsalia.mp.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.mvp.PasswordContract;
import com.jalsalia.mp.presenter.AutoLoginPresenter;
import com.jalsalia.mp.push.PushManager;
import com.jalsalia.mp.tracking.TrackingReporter;
import com.jalsalia.mp.util.DensityUtils;
import com.jalsalia.mp.util.NetworkUtils;
import com.jalsalia.mp.util.ScreenUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;

public class SplashActivity extends BaseActivity implements PasswordContract.PasswordView{

    @BindView(R.id.iv_logo)
    ImageView ivLogo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Only assigned in attachPresenter; the fade end listener calls loginWithToken on it, so it
     * must be set by the time the text animation finishes.
     */
    private PasswordContract.PasswordPresenter presenter;
    /**
     * Both credentials are cached by isAutoLogin just before the fade end listener passes them to
     * loginWithToken.
     */
    private String loginUserId;
    private String loginSupToken;

    @Override
    public void showLoginError(int errorCode, String msg) {
        ToastUtils.showToast(msg);
        animateLogo();
    }

    @Override
    public void attachPresenter(PasswordContract.PasswordPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Launch intent extras, copied in initSplash and passed unchanged to whichever screen comes
     * next; jumpType is -99 when the extra is absent.
     */
    private int jumpType;
    private String jumpUrl;
    private String messageId;
    /**
     * Runs on the main looper so the delayed screen changes happen on the UI thread; what 0 opens
     * the main screen, 1 the login screen, and any other value is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    jumpToMain();
                    break;
                case 1:
                    jumpToLogin();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        initSplash();
    }

    private void initSplash() {
        TrackingReporter.trackSessionStart();

        new AutoLoginPresenter(this);

        tvAppName = findViewById(R.id.tv_app_name);
        tvAppSlogan = findViewById(R.id.tv_app_slogan);
        startTextAnimation();

        Intent intent = getIntent();
        if(intent!=null){
            jumpType = intent.getIntExtra("TAG_JUMP_TYPE", -99);
            jumpUrl=intent.getStringExtra("jump_url");
            messageId=intent.getStringExtra("message_id");
        }
    }

    /**
     * Also stores the id and token into fields as a side effect. The flag defaults to true, so
     * with no flag saved, id "u1" and token "t" give true, while an empty token gives false.
     */
    private boolean isAutoLogin() {
        loginUserId = prefs.getString("login_user_id");
        loginSupToken = prefs.getString("login_sup_token");
        return prefs.getBoolean("is_auto_login",true)
                &&!StringUtils.isEmpty(loginUserId)
                &&!StringUtils.isEmpty(loginSupToken);
    }

    /**
     * Slides the logo off screen toward the top right, then opens the login screen; reached with
     * no saved credentials, no network, or a failed token login.
     */
    private void animateLogo() {
        int margin = DensityUtils.dpToPx(20);
        if(ivLogo!=null) {
            float x = 0;
            // move the logo towards the top right corner
            int dstToMove = ScreenUtils.getScreenWidth() + margin - ivLogo.getRight();
            // The right edge ends margin px past the screen edge and the top ends margin px above
            // it; e.g. width 1080, margin 60, right 700, top 500 gives dx 440 and dy -560.
            int heightToAdd = -ivLogo.getTop() - margin;
            TranslateAnimation animation = new TranslateAnimation(x, dstToMove, x, heightToAdd);
            animation.setDuration(700);
            animation.setFillAfter(true);
            ivLogo.startAnimation(animation);
        }
        // Posted even when the logo is missing; the 800 ms delay lets the 700 ms slide finish,
        // held in place by setFillAfter, before the login screen opens.
        handler.sendEmptyMessageDelayed(1, 800);
    }

    private void jumpToLogin() {
        intentFor(this)
                .setTargetClass(LoginActivity.class)
                .putIntExtra("TAG_JUMP_TYPE", jumpType)
                .putStringExtra("jump_url", jumpUrl)
                .putStringExtra("message_id", messageId)
                .setAnimated(false)
                .start(true);
    }

    /**
     * Runs after a successful token login: reports the device registration under the stored user
     * id, then opens the main screen 200 ms later through the handler.
     */
    private void autoLogin() {
        PushManager pushManager = new PushManager();
        pushManager.reportDeviceRegistration(this, prefs.getString("login_user_id"), "1", null,prefs.getString("login_user_id"));
        handler.sendEmptyMessageDelayed(0, 200);
    }

    private void jumpToMain() {
        intentFor(this)
                .setTargetClass(MainActivity.class)
                .putIntExtra("TAG_JUMP_TYPE", jumpType)
                .putStringExtra("jump_url", jumpUrl)
                .putStringExtra("message_id", messageId)
                .start(true);
    }

    private AnimatorSet animatorSet;
    private ValueAnimator topMarginAnimator;
    private ValueAnimator fadeAnimator;

    TextView tvAppName;
    TextView tvAppSlogan;

    /**
     * Timeline: topMarginAnimator runs 0 to 1000 ms, moving the name's top margin from 48 dp to 28
     * dp while both texts fade in; fadeAnimator starts with it but is delayed 1300 ms, so it runs
     * 1300 to 1700 ms, moving 28 dp to 8 dp while fading them out. The 300 ms gap holds the texts
     * fully visible.
     */
    private void startTextAnimation() {
        int topMarginStart = DensityUtils.dpToPx(48);
        int topMarginMiddle = DensityUtils.dpToPx(28);
        int topMarginEnd = DensityUtils.dpToPx(8);
        topMarginAnimator = ValueAnimator.ofInt(topMarginStart, topMarginMiddle);
        topMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (tvAppName != null) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvAppName.getLayoutParams();
                    // The animator was built with ofInt, so the value unboxes to an int margin;
                    // requestLayout below makes the new margin take effect.
                    lp.topMargin = (int) animation.getAnimatedValue();
                    float fraction = animation.getAnimatedFraction();
                    tvAppName.requestLayout();
                    tvAppName.setAlpha(fraction);
                    tvAppSlogan.setAlpha(fraction);
                }
            }
        });
        topMarginAnimator.setDuration(1000);
        fadeAnimator = ValueAnimator.ofInt(topMarginMiddle, topMarginEnd);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (tvAppName != null) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvAppName.getLayoutParams();
                        lp.topMargin = (int) animation.getAnimatedValue();
                        float fraction = animation.getAnimatedFraction();
                        tvAppName.requestLayout();
                        tvAppName.setAlpha(1 - fraction);
                        tvAppSlogan.setAlpha(1 - fraction);
                }
            }
        });

        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tvAppName.setVisibility(View.GONE);
                tvAppSlogan.setVisibility(View.GONE);
                if (isAutoLogin()) {
                    if (NetworkUtils.isConnected()) {
                        presenter.loginWithToken(loginUserId, loginSupToken);
                        return;
                    }
                    ToastUtils.showToast(R.string.network_exception);
                }
                animateLogo();
            }
        });
        fadeAnimator.setDuration(400);
        fadeAnimator.setStartDelay(1300);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(topMarginAnimator,fadeAnimator);
        animatorSet.start();
    }

    /**
     * Presenter callback for a successful token login; continues toward the main screen.
     */
    @Override
    public void showSuccess() {
        autoLogin();
    }
}
