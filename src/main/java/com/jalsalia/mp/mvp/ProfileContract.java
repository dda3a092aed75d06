package com.jalsalia.mp.mvp;

import android.graphics.Bitmap;

import com.jalsalia.mp.data.bean.LoginBean;
import com.jalsalia.mp.data.bean.StoreBean;

import java.util.List;

/**
 * Pairs the profile view and presenter.
 */
public interface ProfileContract {
    interface ProfileView extends View2<ProfilePresenter> {
        void showLoadingDialog();

        void hideLoadingDialog();

        /**
         * showResult and showFailure both carry a numeric result with a message.
         */
        void showResult(int result, String message);

        /**
         * Takes the PassportInfo together with a list of its nested Passport entries.
         */
        void showPassports(LoginBean.Data.PassportInfo passportInfo, List<LoginBean.Data.PassportInfo.Passport> passports);

        void showStore(StoreBean.Data store);

        void showMessage(String message);

        void showImage(Bitmap bitmap, String filename);

        void showUploadResult(String flag, String result);

        void showDetail(String flag, String img, String time, String msg);

        void markPermissionsRequested(List<StoreBean.Data> permissions);

        void showFailure(int result, String message);
    }

    interface ProfilePresenter extends Presenter {
        void refresh();

        void selectStore(String passport, String storeCode);

        void submitFeedback(String token, String filename, String content);

        void updateProfile(String dept, String job, String smallImg);

        /**
         * Uploads carry an md5 alongside the name, id and flag.
         */
        void uploadImage(String fileName, String id, String flag, String md5);
    }
}
