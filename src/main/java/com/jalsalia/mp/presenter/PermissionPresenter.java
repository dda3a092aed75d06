/*
 * Passes permission requests on to BaseActivity together with this presenter's callback, and turns
 * the outcome into a view call. The outcome is chosen by requestTag, not by requestCode.
 */
package com.jalsalia.mp.presenter;

import com.jalsalia.mp.mvp.PermissionContract;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.activity.callback.PermissionCallback;

import java.util.List;

public class PermissionPresenter implements PermissionContract.PermissionPresenter{

    private final PermissionContract.PermissionView view;

    /**
     * Hands itself to the view via attachPresenter.
     */
    public PermissionPresenter(PermissionContract.PermissionView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, int requestTag) {
        BaseActivity.requestPermissions(permissions, requestCode, requestTag, callback);
    }

    /**
     * On grant, tag 101 calls showGranted and tag 102 calls showDenied. On denial, 101 calls
     * showRationale and 102 calls showNeverAskAgain. Other tags are ignored, and the denied
     * permission list is not read.
     */
    private PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestTag) {
            switch (requestTag) {
                case 101:
                    view.showGranted();
                    break;
                case 102:
                    view.showDenied();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPermissionsDenied(int requestTag, List<String> permission) {
            switch (requestTag) {
                case 101:
                    view.showRationale();
                    break;
                case 102:
                    view.showNeverAskAgain();
                    break;
                default:
                    break;
            }
        }
    };
}
