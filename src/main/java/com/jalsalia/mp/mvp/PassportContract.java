/*
 * Pairs a feedback view and presenter; the view gets either success or an error string.
 */
package com.jalsalia.mp.mvp;

import java.util.Map;

/**
 * Feedback is submitted as a string-to-string map.
 */
public interface PassportContract {
    interface PassportView extends BaseView<PassportPresenter> {
        void showFeedbackSent();

        void showError(String error);
    }

    interface PassportPresenter extends Presenter {
        void submitFeedback(Map<String, String> params);
    }
}
