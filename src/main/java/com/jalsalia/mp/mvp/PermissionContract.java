/*
 * The presenter requests permissions with an int code and an int title. The view gets one of four
 * outcomes.
 */
package com.jalsalia.mp.mvp;

public interface PermissionContract {
    interface PermissionView extends BaseView<PermissionPresenter> {
        void showGranted();
        void showDenied();
        void showRationale();
        void showNeverAskAgain();
    }

    interface PermissionPresenter extends Presenter {
        void requestPermissions(String[] permissions, int code, int title);
    }
}
