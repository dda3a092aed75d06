package com.jalsalia.mp.mvp;

import com.jalsalia.mp.data.bean.LatestScoreBean;
import com.jalsalia.mp.data.bean.StoreBean;

import java.util.List;

/**
 * Token-based calls pass the token first.
 */
public interface ScoreContract {
    interface ScoreView extends View2<ScorePresenter> {
        void showLoading();

        void showEmpty();

        /**
         * Takes LatestScoreBean's nested Data1.Data type, not a list.
         */
        void showLatestScore(LatestScoreBean.Data1.Data score);

        void showStores(List<StoreBean.Data> stores);

        /**
         * Takes the same element type as showStores.
         */
        void appendStores(List<StoreBean.Data> stores);

        void showScore(String token, String brandCode);

        void showScoreError(String error);

        void showNotice(String notice);

        void showMessage(String message);
    }

    interface ScorePresenter extends Presenter {
        void loadStore(String storeCode);

        void loadScore();

        void queryScore(String token, String brandCode);

        void submitScore(String token, String skcId, String commentValue);

        void deleteScore(String token);
    }
}
