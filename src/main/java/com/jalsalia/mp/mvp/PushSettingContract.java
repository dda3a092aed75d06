package com.jalsalia.mp.mvp;

import com.jalsalia.mp.data.bean.PushSwitchStatusBean;

/**
 * Status arrives as a PushSwitchStatusBean; updates send menu key, type and status as plain
 * strings.
 */
public interface PushSettingContract {
    interface PushSettingView extends BaseView<PushSettingPresenter> {
        void showStatus(PushSwitchStatusBean status);

        void showSettingError(String error);
    }

    interface PushSettingPresenter extends Presenter {
        void loadStatus();

        void updateStatus(String menuKey, String type, String status);
    }
}
