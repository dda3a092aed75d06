package com.jalsalia.mp.presenter;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.api.FeedbackApi;
import com.jalsalia.mp.data.bean.FeedbackBean;
import com.jalsalia.mp.mvp.PassportContract.PassportPresenter;
import com.jalsalia.mp.mvp.PassportContract.PassportView;
import com.jalsalia.mp.network.DefaultHttpCallback;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.util.JsonUtils;
import com.jalsalia.mp.util.StringUtils;

import java.util.Map;

public class FeedbackPresenter implements PassportPresenter {

    /**
     * Attach MVP relationship
     */
    public FeedbackPresenter(PassportView view) {
        // Registers this presenter with the view; every response handler below reports through
        // this view.
        this.view = view;
        this.view.attachPresenter(this);
    }

    /** The target of MVP view relationship */
    private PassportView view;

    /**
     * The callback of the feedback request.
     * It forwards errors and successful responses by request tag.
     */
    private HttpCallback feedbackCallback = new DefaultHttpCallback() {
        @Override
        public void onError(String tag, int errorCode, String errorMessage) {
            // The default handling runs first, then the view is updated for the request's tag.
            super.onError(tag, errorCode, errorMessage);
            onFeedbackError(tag, errorCode, errorMessage);
        }

        @Override
        public void onSuccess(String tag, String responseBody) {
            super.onSuccess(tag, responseBody);
            // A delivered response can still be a failure; the body's own code is checked during
            // parsing.
            onFeedbackFailure(tag, responseBody);
        }
    };

    /**
     * Shows the error message of a failed feedback request.
     *
     * @param tag request tag
     * @param errorCode error_code
     * @param errorMessage error_message
     */
    private void onFeedbackError(String tag, int errorCode, String errorMessage) {
        // Only the post-feedback tag is handled; other tags are ignored. A null tag throws
        // NullPointerException in a string switch.
        switch (tag) {
            case "tag_post_feedback":
                view.showError(errorMessage);
                break;
        }
    }

    /** Handles a response of the feedback request. */
    private void onFeedbackFailure(String tag, String responseBody) {
        switch (tag) {
            case "tag_post_feedback":
                parseFeedbackResponse(responseBody);
                break;
        }
    }

    /** Parsing JSON string. */
    private void parseFeedbackResponse(String responseBody) {
        FeedbackBean result = JsonUtils.fromJson(responseBody, FeedbackBean.class);
        // 200 is the only success code. A body that does not parse gives null and goes to the
        // error branch.
        if (result != null && result.getCode() == 200) {
            view.showFeedbackSent();
        } else {
            // The server message is preferred; a missing or empty one falls back to the local
            // string.
            if (result != null && !StringUtils.isEmpty(result.getMsg())) {
                view.showError(result.getMsg());
            } else {
                view.showError(MPApplication.getInstance().getString(R.string.feedback_failed));
            }
        }
    }

    /** Submits the feedback parameters. */
    @Override
    public void submitFeedback(Map<String, String> params) {
        // The params are passed on as given; the result arrives on feedbackCallback under its tag.
        FeedbackApi.getInstance().submitFeedback(params, feedbackCallback);
    }
}
