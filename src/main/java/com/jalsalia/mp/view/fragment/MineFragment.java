/*
 * Shows the account page: user and store names read from shared preferences, an app version label
 * with a new-version badge, and three customer-review scores. Clicks lead to store switching,
 * logout, notification settings, feedback and a version check. The fragment is the view side of a
 * ScoreContract presenter. initViews creates a MinePresenter and then asks the presenter for the
 * store count and the scores, and the answers come back through the show callbacks. Session data
 * lives in SpUtils keys that logout and store switching rewrite. MainActivity's numbered events
 * arrive through onResult.
 */
package com.jalsalia.mp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.bean.LatestScoreBean;
import com.jalsalia.mp.data.bean.StoreBean;
import com.jalsalia.mp.mvp.ScoreContract;
import com.jalsalia.mp.presenter.MinePresenter;
import com.jalsalia.mp.tracking.TrackingReporter;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.FeedbackActivity;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.activity.PushSwitchActivity;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.activity.callback.ResultListener;
import com.jalsalia.mp.view.adapter.StoreAdapter;
import com.jalsalia.mp.view.dialog.MPDialog;
import com.jalsalia.mp.view.widget.OptionItemView;

import java.util.List;

public class MineFragment extends Fragment implements ScoreContract.ScoreView, ResultListener {
    @BindView(R.id.iv_switch)
    ImageView ivSwitch;
    @BindView(R.id.option_notify_setting)
    OptionItemView optionNotifySetting;
    @BindView(R.id.option_feedback)
    OptionItemView optionFeedback;
    @BindView(R.id.option_version)
    OptionItemView optionVersion;

    /**
     * Found with findViewById in initViews rather than bound, so unbind leaves them set and they
     * are never nulled by onDestroyView.
     */
    TextView tvSwitchStore, tvStoreName, tvScoreProduct, tvScoreStore, tvScoreLogistic, tvUserName;

    private SpUtils prefs;

    private MainActivity mainActivity;

    private Unbinder unbinder;


    /**
     * 当前门店数量
     */
    private int storeCount;

    /**
     * Last values pulled out by extractScores. Each one is an empty string until showLatestScore
     * runs, and again whenever the data holds no matching value.
     */
    private String productScore = "", storeScore = "", logisticScore = "";
    /**
     * Assigned only in attachPresenter; every request below dereferences it without a null check.
     */
    private ScoreContract.ScorePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding has to happen before initViews, which uses optionVersion and optionNotifySetting
        // set by the binding.
        unbinder = ButterKnife.bind(this, v);
        initViews(v);
        return v;
    }

    private void initViews(View root) {
        tvSwitchStore = root.findViewById(R.id.tv_switch_store);
        tvUserName = root.findViewById(R.id.tv_user_name);
        tvStoreName = root.findViewById(R.id.tv_store_name);
        tvScoreProduct = root.findViewById(R.id.tv_score_product);
        tvScoreStore = root.findViewById(R.id.tv_score_store);
        tvScoreLogistic = root.findViewById(R.id.tv_score_logistic);
        // The host has to be a MainActivity or this cast throws ClassCastException; later steps
        // post messages to it.
        mainActivity = (MainActivity) getActivity();
        prefs = SpUtils.getDefault();
        String userName = prefs.getString("login_user_name");
        String storeName = prefs.getString("login_store_name");
        tvStoreName.setText(storeName);
        tvUserName.setText(userName);

        // The stored float is appended as text, so for example 3.0f gives the suffix "2.6.2_3.0".
        float localVersion = SpUtils.getDefault().getFloat("local_h5_version");
        optionVersion.setSuffix("2.6.2_" + localVersion);

        updateVersionBadge();

        setNotifySettingVisible(prefs.getBoolean("display_switch_entrance"));

        // The instance is not kept here. presenter is only set by attachPresenter, so this
        // constructor has to lead to that call before the next line, or loadStoreCount throws
        // NullPointerException.
        new MinePresenter(this);
        presenter.loadStoreCount(prefs.getString("login_user_id"));
        requestScores();
        // Hands this fragment, which implements ResultListener, to the activity.
        mainActivity.pushActivity(this);
    }

    private void setNotifySettingVisible(boolean visible) {
        // After onDestroyView the unbinder has nulled this field, so a late onResult with code 12
        // is ignored instead of throwing.
        if (optionNotifySetting != null) {
            optionNotifySetting.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps only values under tab "1-storeServiceTab", classify "CUSTOMER_COMMENT" and title key
     * "DEFAULT_STATISTICAL_RESULT". Null lists and null entries are skipped, and other score types
     * are ignored. A later match overwrites an earlier one. A type that is absent is empty.
     */
    private void extractScores(LatestScoreBean.Data1.Data data) {
        // Every call starts from empty strings, so a score type missing from new data does not
        // keep an older value.
        productScore = storeScore = logisticScore = "";
        List<LatestScoreBean.Data1.Data.StoreScoreMap> storeScoreMap = data.getStoreScoreMap();
        // A null list fails the loop condition at once and yields zero iterations; the inner loops
        // use the same guard.
        for (int i = 0; storeScoreMap != null && i < storeScoreMap.size(); i++) {
            LatestScoreBean.Data1.Data.StoreScoreMap scoreMap = storeScoreMap.get(i);
            if (scoreMap == null) continue;
            String tabCode = scoreMap.getTabCode();
            if (!"1-storeServiceTab".equals(tabCode)) continue;
            List<LatestScoreBean.Data1.Data.StoreScoreMap.StoreScoreClassifyList> classifyList = scoreMap.getStoreScoreClassifyList();
            for (int j = 0; classifyList != null && j < classifyList.size(); j++) {
                LatestScoreBean.Data1.Data.StoreScoreMap.StoreScoreClassifyList classify = classifyList.get(j);
                if (classify == null) continue;
                String classifyCode = classify.getClassifyCode();
                if (!"CUSTOMER_COMMENT".equals(classifyCode)) continue;
                List<LatestScoreBean.Data1.Data.StoreScoreMap.StoreScoreClassifyList.ScoreItemModelList> itemModelList = classify.getScoreItemModelList();
                for (int h = 0; itemModelList != null && h < itemModelList.size(); h++) {
                    LatestScoreBean.Data1.Data.StoreScoreMap.StoreScoreClassifyList.ScoreItemModelList itemModel = itemModelList.get(h);
                    if (itemModel == null) continue;
                    // The score type belongs to the item, so every matching value under this item
                    // goes to the same field.
                    String dsrScoreType = itemModel.getDsrScoreType();
                    List<LatestScoreBean.Data1.Data.StoreScoreMap.StoreScoreClassifyList.ScoreItemModelList.ScoreValueModelList> valueModelList = itemModel.getScoreValueModelList();
                    for (int m = 0; valueModelList != null && m < valueModelList.size(); m++) {
                        LatestScoreBean.Data1.Data.StoreScoreMap.StoreScoreClassifyList.ScoreItemModelList.ScoreValueModelList valueModel = valueModelList.get(m);
                        if (valueModel == null) continue;
                        String titleKey = valueModel.getTitleKey();
                        if (!"DEFAULT_STATISTICAL_RESULT".equals(titleKey)) continue;
                        // For example, an item of type STORE_SERVICE whose value has title key
                        // DEFAULT_STATISTICAL_RESULT and score "4.9" sets storeScore to "4.9". An
                        // unknown type matches no branch and changes nothing.
                        if ("PRODUCT_DESC".equals(dsrScoreType)) {
                            productScore = valueModel.getScore();
                        } else if ("STORE_SERVICE".equals(dsrScoreType)) {
                            storeScore = valueModel.getScore();
                        } else if ("LOGISTIC_SERVICE".equals(dsrScoreType)) {
                            logisticScore = valueModel.getScore();
                        }
                    }
                }
            }
        }
    }

    private void requestStoreList() {
        presenter.loadStoreList(prefs.getString("login_user_id"));
    }

    /**
     * sdk>=24 时使用带 flags 的 fromHtml，传入 0（FROM_HTML_MODE_LEGACY）。
     */
    @SuppressWarnings("deprecation")
    public static Spanned toHtml(String html) {
        // Both branches parse the same markup; only the API chosen differs by SDK level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    @Override
    public void showLoggedOut() {
        // Each session key is overwritten with an empty string rather than removed, and only then
        // is the login screen started.
        prefs.putString("login_user_id", "", true);
        prefs.putString("login_store_id", "", true);
        prefs.putString("login_store_name", "", true);
        prefs.putString("login_sup_token", "", true);
        prefs.putString("login_sup_af_token", "", true);
        prefs.putString("mobile_token", "", true);
        prefs.putString("TAG_JUMP_TYPE", "", true);
        prefs.putString("jump_url", "", true);
        prefs.putString("message_id", "", true);
        BaseActivity.intentFor(getActivity()).setTargetClass(LoginActivity.class).start(true);
    }

    private void requestUserInfo() {
        presenter.loadStoreCount(prefs.getString("login_user_id"));
    }

    private void requestScores() {
        presenter.loadScore();
    }

    private void checkVersion() {
        // No check runs in this fragment; it only posts message 2 to MainActivity.
        mainActivity.postEmptyMessage(2);
    }

    @OnClick({R.id.iv_switch, R.id.tv_switch_store, R.id.option_notify_setting, R.id.option_feedback,
            R.id.option_version, R.id.tv_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Both the icon and the text fall through to the same store-list request.
            case R.id.iv_switch:
            case R.id.tv_switch_store:
                requestStoreList();
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            case R.id.option_notify_setting:
                // storeCount is still 0 here if showStoreCount has not run yet, since the field
                // keeps its int default.
                BaseActivity.intentFor(getActivity()).setTargetClass(PushSwitchActivity.class)
                        .putIntExtra("storeCount", storeCount)
                        .start(false);
                break;
            case R.id.option_feedback:
                // The property is a JSON object whose column_name names the tapped row.
                TrackingReporter.trackActivityWithProperty("active_center_column", "{\"column_name\":\"\u610f\u89c1\u53cd\u9988\"}");
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.option_version:
                checkVersion();
                break;
            default:
                break;
        }
    }

    private void updateVersionBadge() {
        boolean hasNewVersion = prefs.getBoolean("update_has_new_version");
        // Skipped when the view has been unbound, so a late code 9 result does nothing.
        if (optionVersion != null) optionVersion.setHasNewVersion(hasNewVersion);
    }

    private void showLogoutDialog() {
        new MPDialog.Builder()
                .setShowTip(true)
                .setTitleRes(R.string.logout_title)
                .setTipRes(R.string.logout_alert)
                .setPositiveListener(new MPDialog.ButtonListener() {
                    @Override
                    public void onClick(MPDialog dialog) {
                        TrackingReporter.trackActivityWithProperty("active_center_column",
                                "{\"column_name\":\"\u9000\u51fa\u8d26\u53f7\"}");
                        // Both values are read when the user confirms, so they reflect the
                        // preferences at that moment.
                        String userId = prefs.getString("login_user_id");
                        String shopToken = prefs.getString("login_shop_token_key");
                        presenter.logout(userId, shopToken);
                        dialog.dismiss();
                    }
                }).build()
                .show(getFragmentManager(), "logout");
    }

    @Override
    public void attachPresenter(ScoreContract.ScorePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showSwitchStoreError() {
        ToastUtils.showToast(R.string.mine_page_switch_store_fail);
    }

    @Override
    public void showLatestScore(LatestScoreBean.Data1.Data data) {
        extractScores(data);
        Context context = MPApplication.getInstance();
        // For example, a productScore of "4.8" gives a coloured "4.8", a line break, and then the
        // product label. An empty score leaves only the break and the label.
        String productScoreHtml = "<font color='#36cea1'>" + productScore
                + "</font><br/>" + context.getString(R.string.mine_score_type_product);
        tvScoreProduct.setText(toHtml(productScoreHtml));
        String storeScoreHtml = "<font color='#fd9c44'>" + storeScore
                + "</font><br/>" + context.getString(R.string.mine_score_type_store);
        tvScoreStore.setText(toHtml(storeScoreHtml));
        String logisticScoreHtml = "<font color='#9b6a6c'>" + logisticScore
                + "</font><br/>" + context.getString(R.string.mine_score_type_logistic);
        tvScoreLogistic.setText(toHtml(logisticScoreHtml));
    }

    @Override
    public void showLogoutError(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void showStoreSwitched(String storeId, String storeName ) {
        // Preferences are written before message 1 is posted, so any later reader of these keys,
        // such as onResult code 1, sees the new store.
        prefs.putString("login_store_id", storeId, true);
        prefs.putString("login_store_name", storeName, true);
        mainActivity.postEmptyMessage(1);
    }

    /**
     * 门店多于一个时显示切换门店入口
     */
    @Override
    public void showStoreCount(List<StoreBean.Data> stores) {
        //返回的门店数量
        storeCount = stores.size();
        // Two or more stores show the switch entry. Zero or one hides it as INVISIBLE, which keeps
        // its layout space.
        if(stores.size()>1){
            if(ivSwitch!=null){
                ivSwitch.setVisibility(View.VISIBLE);
            }
            // This early return only skips the text view; the icon has already been updated.
            if(tvSwitchStore==null){
                return;
            }
            tvSwitchStore.setVisibility(View.VISIBLE);
        }else{
            if(ivSwitch!=null){
                ivSwitch.setVisibility(View.INVISIBLE);
            }
            if(tvSwitchStore==null){
                return;
            }
            tvSwitchStore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 弹出门店列表，确认后切换到选中的门店
     */
    @Override
    public void showStoreChoice(final List<StoreBean.Data> stores) {
        new MPDialog.Builder()
                .setTitleRes(R.string.mine_page_switch_store)
                .setAdapter(new StoreAdapter(stores))
                .setPositiveListener(new MPDialog.ButtonListener() {
                    @Override
                    public void onClick(MPDialog dialog) {
                        // This relies on the adapter reporting a position inside stores; any other
                        // index makes get throw.
                        int selectedPosition = ((StoreAdapter) dialog.getAdapter()).getSelectedPosition();
                        StoreBean.Data data = stores.get(selectedPosition);
                        String storeId = data.getStoreId();
                        String storeName = data.getStoreName();
                        // The switch request uses the stored login_sup_token together with the
                        // chosen store's id and name.
                        String token = prefs.getString("login_sup_token");
                        presenter.switchStore(token, storeId, storeName);
                        dialog.dismiss();
                    }
                })
                .build().show(getFragmentManager(), "storeList");
    }

    @Override
    public void showNotice(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void onResult(int code, Object value) {
        switch (code) {
            case 9:
                updateVersionBadge();
                break;
            case 12:
                // The value goes through String.valueOf first. So Boolean.TRUE or the text "true"
                // in any case shows the row, while null becomes "null" and hides it.
                boolean show = Boolean.parseBoolean(String.valueOf(value));
                setNotifySettingVisible(show);
                break;
            case 0:
                // Code 0 reloads both the store count and the scores.
                requestUserInfo();
                requestScores();
                break;
            case 1:
                // Code 1 rereads the store name saved by showStoreSwitched and refreshes the
                // scores for it.
                tvStoreName.setText(prefs.getString("login_store_name"));
                requestScores();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the four annotated views and throws if called twice, so it has to run once
        // per created view.
        unbinder.unbind();
    }
}
