/*
 * Collects a feedback category, text and contact details, and submits them with device and account
 * information through a PassportContract presenter. The submit button is enabled only while a
 * category is chosen and the text is non-empty; this is checked again on each category selection
 * and each comment edit. attachPresenter stores the presenter that the submit click calls.
 * showFeedbackSent shows a toast and closes the screen.
 */
package com.jalsalia.mp.view.activity;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.jalsalia.mp.R;
import com.jalsalia.mp.mvp.PassportContract;
import com.jalsalia.mp.presenter.FeedbackPresenter;
import com.jalsalia.mp.tracking.TrackingReporter;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.NetworkUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.adapter.SpinnerAdapter;
import com.jalsalia.mp.view.widget.spinner.MPSpinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements PassportContract.PassportView {

    private String content;
    private String contact;
    /**
     * -1 means no category has been chosen; spinner positions start at 0, and submission sends the
     * position plus 1.
     */
    private int categoryIndex = -1;

    private PassportContract.PassportPresenter presenter;
    private SpinnerAdapter adapter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.sp_category)
    MPSpinner spCategory;
    @BindView(R.id.comment)
    EditText etComment;
    @BindView(R.id.et_contact)
    EditText etContact;
    @BindView(R.id.number)
    TextView tvNumber;
    @BindView(R.id.button_submit)
    Button btnSubmit;

    /**
     * For example, picking category 2 while the comment is empty leaves the button disabled.
     */
    private void updateSubmitState() {
        btnSubmit.setEnabled(categoryIndex != -1 && !StringUtils.isEmpty(content));
    }

    private MPSpinner.OnSelectedChangedListener categoryListener = new MPSpinner.OnSelectedChangedListener() {
        @Override
        public void onOpened() {
            // Opening the spinner clears focus from both text fields.
            etComment.clearFocus();
            etContact.clearFocus();
        }

        @Override
        public void onItemSelected(int position) {
            categoryIndex = position;
            updateSubmitState();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void attachPresenter(PassportContract.PassportPresenter p) {
        presenter = p;
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToast(msg);
    }

    @OnTextChanged(value = R.id.comment, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onCommentChanged(Editable editable) {
        content = editable.toString();
        // The counter shows the current comment length through the feedback_content_number format.
        tvNumber.setText(String.format(getString(R.string.feedback_content_number), editable.length()));
        updateSubmitState();
    }

    @OnTextChanged(value = R.id.et_contact, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onContactChanged(Editable editable) {
        // The contact field does not affect the submit state; it stays null until the field is
        // edited.
        contact = editable.toString();
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar, true);

        tvTitle.setText(R.string.mine_page_feedback);
        spCategory.setDefaultHint(getString(R.string.feedback_category_hint));
        adapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.feedback_categories));

        spCategory.setAdapter(adapter);
        spCategory.setSelectedChangedListener(categoryListener);
        // Starts the counter at 0, since onCommentChanged has not run yet.
        tvNumber.setText(String.format(getString(R.string.feedback_content_number), 0));

        // The button starts disabled, since categoryIndex is still -1.
        updateSubmitState();

        new FeedbackPresenter(this);
        TrackingReporter.trackPage("page_feedback", "{\"page_name\":\"\u95ee\u9898\u53cd\u9988\u9875\"}");
    }

    @Override
    public void showFeedbackSent() {
        ToastUtils.showToast(R.string.feedback_success);
        finish();
    }

    @OnClick(R.id.button_submit)
    public void onViewClicked(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("source", "android"); // 反馈来源
        // Spinner position 0 is sent as classifyType "1".
        params.put("classifyType", String.valueOf(categoryIndex + 1)); // 反馈类型
        params.put("content", content); // 反馈问题内容
        params.put("contract", contact); // 联系方式
        // The timestamp is formatted on the device in its default time zone.
        params.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())); // 反馈时间
        params.put("userId", SpUtils.getDefault().getString("login_user_id")); // 用户id
        params.put("deviceId", DeviceUtils.getDeviceUuid().toString());// 设备id
        params.put("version", "2.6.2"); // 版本信息
        // Sends the string form of the network type with its first eight characters removed.
        params.put("netWorkEnvironment", NetworkUtils.getNetworkType().toString().substring(8)); // 网络类型
        params.put("models", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel()); // 设备型号
        params.put("clientSysVersion", String.valueOf(DeviceUtils.getOsVersion())); // 手机系统版本号
        presenter.submitFeedback(params);

        // The tracking event is sent right after the request is handed to the presenter, whatever
        // the outcome.
        TrackingReporter.trackActivity("active_feedback_submit");
    }
}
