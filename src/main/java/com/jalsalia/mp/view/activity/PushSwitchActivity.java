/*
 * Shows the push notification switches grouped by section and sends each toggle to a presenter.
 * initViews sets up the toolbar, title and list, constructs PushSwitchPresenter with this view,
 * and calls loadStatus on the field that attachPresenter fills in. Results come back through
 * showStatus, which builds a new PushGroupAdapter each time, or through showSettingError, which
 * shows a toast and the retry layout. Tapping that layout loads the status again.
 */
package com.jalsalia.mp.view.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.PushSwitchStatusBean;
import com.jalsalia.mp.mvp.PushSettingContract;
import com.jalsalia.mp.presenter.PushSwitchPresenter;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.pushswitch.PushGroupAdapter;
import com.jalsalia.mp.view.pushswitch.PushSwitchAdapter;

public class PushSwitchActivity extends BaseActivity implements PushSettingContract.PushSettingView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_store_push_hint)
    TextView tvStorePushHint;
    @BindView(R.id.rv_switch_group_list)
    RecyclerView rvSwitchGroupList;
    @BindView(R.id.loading_failed_layout)
    RelativeLayout loadingFailedLayout;

    private PushSettingContract.PushSettingPresenter presenter;
    /**
     * The store count comes from the launch intent and defaults to 1; a value above 1 shows the
     * store hint.
     */
    private int storeCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_switch;
    }

    @Override
    public void attachPresenter(PushSettingContract.PushSettingPresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    public void showStatus(PushSwitchStatusBean bean) {
        // Hides a retry layout left over from an earlier failure.
        loadingFailedLayout.setVisibility(View.GONE);
        // Each successful load replaces the adapter. Each toggle goes to presenter.updateStatus
        // with the group key, the key and the new status string.
        PushGroupAdapter adapter = new PushGroupAdapter(this,bean);
        adapter.setListener(new PushSwitchAdapter.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(String groupKey, String key, String switchStatus) {
                presenter.updateStatus(groupKey,key,switchStatus);
            }
        });
        rvSwitchGroupList.setAdapter(adapter);
    }

    @Override
    public void showSettingError(String errMsg) {
        ToastUtils.showToast(errMsg);
        // The failure layout also serves as the retry button; the tap is handled in onViewClicked.
        loadingFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        storeCount = intent.getIntExtra("storeCount",1);
        if (storeCount > 1) {
            tvStorePushHint.setVisibility(View.VISIBLE);
        } else {
            tvStorePushHint.setVisibility(View.GONE);
        }
        setupToolbar(toolbar,true);
        loadingFailedLayout.setVisibility(View.GONE);
        tvTitle.setText(R.string.mine_page_notification_switch);
        rvSwitchGroupList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // No reference is kept here. The presenter field is set through attachPresenter, which has
        // to happen inside this constructor so that loadStatus on the next line has a target.
        new PushSwitchPresenter(this);
        presenter.loadStatus();
    }

    @OnClick({R.id.loading_failed_layout})
    public void onViewClicked(View view) {
        // Only the failure layout is bound to this handler, so other ids do nothing.
        int id = view.getId();
        if(id == R.id.loading_failed_layout){
            presenter.loadStatus();
        }
    }
}
