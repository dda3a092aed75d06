/*
 * The presenter refreshes the captcha, logs in with a user name, password and captcha code, and
 * creates and answers challenges. It also switches stores using a supToken. The view gets the
 * captcha bitmap and text, passports, store data and choices, switch confirmations, and result or
 * error callbacks.
 */
package com.jalsalia.mp.mvp;

import android.graphics.Bitmap;

import com.jalsalia.mp.data.bean.LoginBean;
import com.jalsalia.mp.data.bean.StoreBean;

import java.util.List;

/**
 * Pairs the login screen's view and presenter: captcha, password or challenge login, passport and
 * store choice.
 */
public interface ProfileContract {
    interface ProfileView extends BaseView<ProfilePresenter> {
        void showCaptchaError();

        void showSwitchStoreError();

        /**
         * showResult and showChallengeError both carry a numeric result with a message.
         */
        void showResult(int result, String message);

        void showPassports(LoginBean.Data.PassportInfo passportInfo, List<LoginBean.Data.PassportInfo.Passport> passports);

        void showStore(StoreBean.Data store);

        void showMessage(String message);

        void showCaptcha(Bitmap bitmap, String captchaText);

        void showStoreSwitched(String storeId, String storeName);

        /**
         * showChallenge passes pid, userId, challengeId and challengeSign, in that order.
         */
        void showChallenge(String pid, String userId, String challengeId, String challengeSign);

        void showStoreChoice(List<StoreBean.Data> stores);

        void showChallengeError(int result, String message);
    }

    interface ProfilePresenter extends Presenter {
        void refresh();

        void createChallenge(String pid, String userId);

        void login(String userName, String passWord, String captchaCode);

        void switchStore(String supToken, String storeId, String storeName);

        /**
         * The parameter order differs from showChallenge: the challenge id comes first here, and
         * pid and userId come last.
         */
        void loginWithChallenge(String challengeId, String challengeToken, String pid, String userId);
    }
}
