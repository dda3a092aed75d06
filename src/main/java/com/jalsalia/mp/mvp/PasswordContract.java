package com.jalsalia.mp.mvp;

/**
 * Logs in again with the saved user id and token. Failure carries a numeric result and a message;
 * success carries nothing.
 */
public interface PasswordContract {
    interface PasswordView extends BaseView<PasswordPresenter> {
        void showSuccess();

        void showLoginError(int result, String message);
    }
    interface PasswordPresenter extends Presenter {
        void loginWithToken(String userId, String token);
    }
}
