/*
 * Hosts three bottom tabs, each backed by a fragment from FragmentFactory that is shown or hidden
 * in one container, and passes events on to registered ResultListener objects. initViews records
 * this object as the static instance, fills the tab tables and adds the middle tab. It then
 * unpacks the bundled H5 archive on a background thread when the stored version is below 2.9, and
 * only after that checks for updates and follows any pending jump. Other classes reach the
 * activity through getInstance, pushActivity, sendMessage and postEmptyMessage. The main-looper
 * handler turns message codes 1, 2, 10 and 12 into listener calls or a manual update check, and
 * tab clicks, new intents and cancelled results also go out as numeric codes through
 * notifyListeners.
 */
package com.jalsalia.mp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.synerel.mchat.MChatManager;
import com.synerel.mchat.interfaces.MsgListener;
import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.mvp.EmptyContract;
import com.jalsalia.mp.presenter.ViewBinderPresenter;
import com.jalsalia.mp.push.PushManager;
import com.jalsalia.mp.tracking.TrackingReporter;
import com.jalsalia.mp.update.UpdateChecker;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StoragePathUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.ZipUtil;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.activity.callback.ResultListener;
import com.jalsalia.mp.view.fragment.FragmentFactory;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements EmptyContract.EmptyView {
    @BindView(R.id.iv_service)
    ImageView ivService;
    @BindView(R.id.iv_staff)
    ImageView ivStaff;
    @BindView(R.id.iv_mine)
    ImageView ivMine;
    @BindView(R.id.tv_service)
    TextView tvService;
    @BindView(R.id.ll_service)
    RelativeLayout llService;
    @BindView(R.id.badge_view)
    View badgeView;
    @BindView(R.id.tv_staff)
    TextView tvStaff;
    @BindView(R.id.ll_staff)
    LinearLayout llStaff;
    @BindView(R.id.tv_mine)
    TextView tvMine;
    @BindView(R.id.ll_mine)
    LinearLayout llMine;
    /**
     * Maps tab index 0 to 2 to its label and icon. The tables are filled in initTabs and read by
     * selectTab and updateTabState, which call get(i) with no null check, so initTabs must run
     * before either of them.
     */
    private SparseArray<TextView> tabTextViews = new SparseArray<>();
    private SparseArray<ImageView> tabImageViews = new SparseArray<>();
    /**
     * Index of the visible tab, where -1 means selectTab has not run yet. initTabs shows tab 1
     * without setting this field, so the first selectTab(1) still commits the transactions and
     * sends tracking events.
     */
    private int currentTab = -1;
    /**
     * Listeners are kept in the order they were added, which is the order notifyListeners calls
     * them.
     */
    private List<ResultListener> listeners = new ArrayList<>();
    private static MainActivity instance;
    private UpdateChecker updateManager;

    /**
     * Sends one tracking event for the tab at position: a page view for ACTION_TYPE_PAGE_VIEW, a
     * menu activation for ACTION_TYPE_MENU_ACTIVE, and nothing for any other action. A position
     * outside 0 to 2 leaves all three strings empty, and they are sent as they are.
     */
    private void trackTab(int position, int action) {
        String pageObjectID = "";
        String mPageValues = "";
        String mKeyValue = "";
        switch (position) {
            case 0:
                pageObjectID = "page_service";
                mPageValues = "{\"page_name\":\"在线客服页\"}";
                mKeyValue = "{\"menu_name\":\"在线客服\"}";
                break;
            case 1:
                pageObjectID = "page_workbench";
                mPageValues = "{\"page_name\":\"工作台\"}";
                mKeyValue = "{\"menu_name\":\"工作台\"}";
                break;
            case 2:
                pageObjectID = "page_center";
                mPageValues = "{\"page_name\":\"个人中心\"}";
                mKeyValue = "{\"menu_name\":\"个人中心\"}";
                break;
        }
        if (action == ACTION_TYPE_PAGE_VIEW) {//used for viewing pages
            TrackingReporter.trackPage(pageObjectID, mPageValues);
        } else if (action == ACTION_TYPE_MENU_ACTIVE) {
            TrackingReporter.trackActivityWithProperty("active_menu", mKeyValue);
        }
    }

    private void openWebPage(String url, String messageId) {
        Intent intent = new Intent();
        intent.setClass(this, CommonWebActivity.class);
        intent.putExtra("TAG_URL", url);
        intent.putExtra("TAG_MESSAGE_ID", messageId);
        startActivity(intent);
    }

    /**
     * On first use, adds the position's fragment to fl_content under a tag equal to its index,
     * then shows it. The add-once check and the hide calls in hideFragment rely on FragmentFactory
     * returning the same instance for a position.
     */
    private void showFragment(int position) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = FragmentFactory.getFragment(position);
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_content, fragment, "" + position);
        }
        transaction.show(fragment).commit();
    }

    /**
     * commitAllowingStateLoss lets the hide go through even after state has been saved, where the
     * plain commit in showFragment would throw.
     */
    private void hideFragment(int position) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = FragmentFactory.getFragment(position);
        transaction.hide(fragment).commitAllowingStateLoss();
    }

    /**
     * Hides the other two fragments, marks only the chosen label and icon as selected, shows the
     * target and sends both tracking events. Choosing the current tab again returns early, so
     * nothing is committed or tracked twice. Example: with currentTab 1, selectTab(2) hides
     * fragments 0 and 1, selects views 2, shows fragment 2 and sets currentTab to 2.
     */
    private void selectTab(int position) {
        if (position == currentTab) {//already be in target tab now
            return;
        }
        for (int i = 0; i < 3; ++i) {
            if (i != position) {
                hideFragment(i);
            }
            tabTextViews.get(i).setSelected(position == i);
            tabImageViews.get(i).setSelected(position == i);
        }
        showFragment(position);
        currentTab = position;
        trackTab(position, ACTION_TYPE_PAGE_VIEW);
        trackTab(position, ACTION_TYPE_MENU_ACTIVE);
    }

    /**
     * Changes only the selected state of the labels and icons. It commits no fragment transaction
     * and leaves currentTab unchanged.
     */
    private void updateTabState(int position) {
        for (int i = 0; i < 3; ++i) {
            tabTextViews.get(i).setSelected(position == i);
            tabImageViews.get(i).setSelected(position == i);
        }
    }

    /**
     * Returns null until the first initViews call, and again once that instance is destroyed.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Action codes passed to trackTab; only these two values produce an event.
     */
    private static final int ACTION_TYPE_MENU_ACTIVE = 4;
    private static final int ACTION_TYPE_PAGE_VIEW = 2;

    /**
     * Bound to the main looper, so messages sent from any thread through sendMessage or
     * postEmptyMessage are handled on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyListeners(1, null);
                    break;
                case 2:
                    checkUpdateManually();
                    break;
                // Codes 10 and 12 share this block. Code 10 first notifies listeners with 10, and
                // then both codes forward 12 with msg.obj parsed as a boolean. The obj is turned
                // into text first, so only text equal to true, ignoring case, gives true, and a
                // null obj becomes the text null and gives false. Example: postEmptyMessage(10)
                // sends listeners 10 and then 12 with false.
                case 12:
                case 10: {
                    if (msg.what == 10) {
                        notifyListeners(10,
                                null);
                    }
                    notifyListeners(12,
                            Boolean.parseBoolean("" + (msg.obj)));
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Only starts push initialisation. The UpdateChecker calls happen in checkUpdateAutomatically and
     * checkUpdateManually.
     */
    private void initPush() {
        new PushManager().initPush(this);
    }

    /**
     * When the stored H5 version is below 2.9, a new thread unzips the bundled archive into the H5
     * directory and saves 2.9 only if unzipping did not throw. The update check and
     * handleJumpIntent then run back on the UI thread. Otherwise both run at once on the calling
     * thread. Example: a stored 2.5 takes the thread path, while 2.9 or more skips the unzip.
     */
    private void loadH5Resource() {
        float preVersion = SpUtils.getDefault().getFloat("local_h5_version");
        if (preVersion < 0
                || preVersion < 2.9F) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        ZipUtil.unzipAsset(
                                "build.zip",
                                StoragePathUtils.getH5Dir(),
                                true, true);
                        prefs.putFloat(
                                "local_h5_version",
                                2.9F);
                    } catch (Exception e) {
                        Logger.e(e, "loadH5Resource");
                    }
                    // Posted to the UI thread whether or not unzipping threw, because
                    // handleJumpIntent may call selectTab, which changes views and commits
                    // fragment transactions.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This class only reads MPApplication.updateChecked; the flag is the
                            // guard against a repeated automatic check.
                            if (!MPApplication.updateChecked) {
                                checkUpdateAutomatically();
                            }
                            handleJumpIntent();
                        }
                    });
                }
            }.start();
        } else {
            if (!MPApplication.updateChecked) {
                checkUpdateAutomatically();
            }
            handleJumpIntent();
        }
    }

    /**
     * Reads the jump data from the launch intent and falls back to the stored jump_url and
     * message_id when those extras are empty. Jump type 100 selects tab 0 and returns before the
     * URL is used, so a stored URL stays for a later call. Otherwise a non-empty URL clears both
     * stored keys before the web page opens, so each stored jump is followed once.
     */
    private void handleJumpIntent() {
        int jumpType = getIntent().getIntExtra("TAG_JUMP_TYPE", -99);
        String jumpUrl = getIntent().getStringExtra("jump_url");
        String messageId = getIntent().getStringExtra("message_id");
        if (StringUtils.isEmpty(jumpUrl)) {
            jumpUrl = prefs.getString("jump_url");
        }
        if (StringUtils.isEmpty(messageId)) {
            messageId = prefs.getString("message_id");
        }
        if (jumpType == 100) {
            selectTab(0);
            return;
        }
        if (!StringUtils.isEmpty(jumpUrl)) {
            prefs.putString("jump_url", "");
            prefs.putString("message_id", "");
            openWebPage(jumpUrl, messageId);
        }
    }

    /**
     * Removes any fragments left under tags 0 to 2, for example after the activity is re-created,
     * so they do not pile up in fl_content. It then adds only fragment 1, all in one transaction,
     * with its tab marked as selected.
     */
    private void initTabs() {
        tabImageViews.put(0, ivService);
        tabImageViews.put(1, ivStaff);
        tabImageViews.put(2, ivMine);
        tabTextViews.put(0, tvService);
        tabTextViews.put(1, tvStaff);
        tabTextViews.put(2, tvMine);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < 3; ++i) {
            Fragment fragment = manager.findFragmentByTag("" + i);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.add(R.id.fl_content, FragmentFactory.getFragment(1), String.valueOf(1));
        updateTabState(1);
        transaction.commit();
    }

    /**
     * Calls the UpdateChecker only while MPApplication.isH5Downloading() returns false.
     */
    private void checkUpdateManually() {
        if (!MPApplication.isH5Downloading()) {
            updateManager.checkUpdateManually();
        }
    }

    /**
     * Same guard as checkUpdateManually, but it calls the automatic variant.
     */
    private void checkUpdateAutomatically() {
        if (!MPApplication.isH5Downloading()) {
            updateManager.checkUpdateAutomatically();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Sends only a what code, so obj is null and codes 10 and 12 reach listeners as false.
     */
    public void postEmptyMessage(int msg) {
        handler.sendEmptyMessage(msg);
    }

    /**
     * Calls the listeners on the calling thread; when the call comes through the handler, that is
     * the UI thread.
     */
    public void notifyListeners(int result, Object data) {
        for (ResultListener listener : listeners) {
            listener.onResult(result, data);
        }
    }

    @Override
    public void attachPresenter(EmptyContract.EmptyPresenter presenter) {
    }

    /**
     * contains compares with equals, so a listener equal to one already registered is not added
     * again.
     */
    public void pushActivity(ResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Order matters. updateManager must exist before loadH5Resource, because its synchronous
     * branch calls checkUpdateAutomatically. initTabs must run first as well, because handleJumpIntent may
     * call selectTab.
     */
    @Override
    protected void initViews() {
        // Set first, so getInstance returns this object while the later steps run.
        instance = this;
        updateManager = new UpdateChecker(this);
        // No reference is kept, and attachPresenter in this class ignores what it receives.
        new ViewBinderPresenter(this);
        initTabs();
        loadH5Resource();
        initPush();
        // The chat listener set here is cleared again in onBeforeDestroy, but only while this
        // object is still the static instance.
        MChatManager.INSTANCE.setMsgListener(new MsgListener() {
            @Override
            public void getUnreadCount(int i) {

            }

            @Override
            public void getUnreadCountOnMainThread(int unreadCount) {
                // The badge is shown for an unread count above zero and hidden for zero or less;
                // the other callback does nothing.
                badgeView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Unlike postEmptyMessage, this carries obj, which the handler parses for codes 10 and 12.
     */
    public void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    @Override
    protected void preInit() {
        // Lets the window content draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from any request code posts code 10, which reaches listeners as 10
        // and then 12 with false.
        if (resultCode == RESULT_CANCELED) {
            postEmptyMessage(10);
        }
    }

    @Override
    public void onBackPressed() {
        pressBackToExit();
    }

    /**
     * 销毁时不再保留本实例和它的未读数监听，推送改为存储
     */
    @Override
    protected void onBeforeDestroy() {
        super.onBeforeDestroy();
        // Clears the static reference and the chat listener only when this object still holds
        // them, so a newer instance that has already taken over keeps its own.
        if (instance == this) {
            instance = null;
            MChatManager.INSTANCE.setMsgListener(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent returns to tab 1 and sends code 11 to listeners, and jump type 100 then
        // moves on to tab 0.
        selectTab(1);
        notifyListeners(11, null);
        int jumpType = intent.getIntExtra("TAG_JUMP_TYPE", -99);
        if (jumpType == 100) {
            selectTab(0);
        }
    }

    /**
     * super is not called, so nothing is written to outState. On re-creation, initTabs still
     * removes any tagged fragments it finds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @OnClick({R.id.ll_service, R.id.ll_staff, R.id.ll_mine})
    public void onViewClicked(View view) {
        // Maps the tapped tab to a follow-up listener code. The service tab sends none, the staff
        // tab sends 11, and the mine tab sends 0 and then 9. An action of 0 means no extra call.
        int action = 0;
        switch (view.getId()) {
            case R.id.ll_service:
                selectTab(0);
                return;
            case R.id.ll_staff:
                selectTab(1);
                action = 11;
                break;
            case R.id.ll_mine:
                selectTab(2);
                notifyListeners(0, null);
                action = 9;
                break;
        }
        if (action != 0)
            notifyListeners(action, null);
    }
}
