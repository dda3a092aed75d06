/*
 * Pairs the personal-centre view and presenter. Store count and store list are loaded by userId,
 * and each reaches the view as a list of StoreBean.Data. Logout needs the userId and store token.
 * switchStore has the same signature as the login contract's, and its result arrives through
 * showStoreSwitched or showSwitchStoreError.
 */
package com.jalsalia.mp.mvp;

import com.jalsalia.mp.data.bean.LatestScoreBean;
import com.jalsalia.mp.data.bean.StoreBean;

import java.util.List;

/**
 * The personal centre: store count and choice, store switch, latest score and logout.
 */
public interface ScoreContract {
    interface ScoreView extends BaseView<ScorePresenter> {
        void showSwitchStoreError();

        void showLoggedOut();

        void showLatestScore(LatestScoreBean.Data1.Data score);

        void showStoreCount(List<StoreBean.Data> stores);

        /**
         * Takes the same element type as showStoreCount.
         */
        void showStoreChoice(List<StoreBean.Data> stores);

        void showStoreSwitched(String storeId, String storeName);

        void showLogoutError(String error);

        void showNotice(String notice);

        void showMessage(String message);
    }

    interface ScorePresenter extends Presenter {
        void loadStoreCount(String userId);

        void loadScore();

        void logout(String userId, String storeToken);

        void switchStore(String supToken, String storeId, String storeName);

        void loadStoreList(String userId);
    }
}
