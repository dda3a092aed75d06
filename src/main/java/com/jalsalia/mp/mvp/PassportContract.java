package com.jalsalia.mp.mvp;

import java.util.Map;

/**
 * Login takes its parameters as a string-to-string map.
 */
public interface PassportContract {
    interface PassportView extends View2<PassportPresenter> {
        void showLoading();

        void showError(String error);
    }

    interface PassportPresenter extends Presenter {
        void login(Map<String, String> params);
    }
}
