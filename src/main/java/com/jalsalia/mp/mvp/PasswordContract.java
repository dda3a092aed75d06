package com.jalsalia.mp.mvp;

/**
 * Failure carries a numeric result and a message; success carries nothing.
 */
public interface PasswordContract {
    interface PasswordView extends View2<PasswordPresenter> {
        void showSuccess();

        void showPasswordError(int result, String message);
    }
    interface PasswordPresenter extends Presenter {
        void changePassword(String oldPasword, String newPassword);
    }
}
