/*
 * Drives the login flow. refresh fetches a captcha image, and login sends the credentials.
 * Depending on the passports in the reply, the flow goes straight to session creation, asks the
 * user to choose a passport, or shows a challenge that createChallenge and loginWithChallenge
 * answer. Every path that obtains an access token calls requestStoreSession. The session reply
 * stores the session tokens, initialises the chat manager and requests the store list. A single
 * store is then saved, while several are offered for choice. All requests share loginCallback,
 * which routes each reply by its request tag, and state passes between steps through the shared
 * preference store.
 */
package com.jalsalia.mp.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.synerel.mchat.MChatManager;
import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.api.LoginApi;
import com.jalsalia.mp.data.bean.ChallengeBean;
import com.jalsalia.mp.data.bean.ChallengeLoginBean;
import com.jalsalia.mp.data.bean.CreateSessionBean;
import com.jalsalia.mp.data.bean.LoginBean;
import com.jalsalia.mp.data.bean.StoreBean;
import com.jalsalia.mp.data.bean.SwitchStoreBean;
import com.jalsalia.mp.data.bean.VerificationCodeBean;
import com.jalsalia.mp.mvp.ProfileContract.ProfilePresenter;
import com.jalsalia.mp.mvp.ProfileContract.ProfileView;
import com.jalsalia.mp.network.DefaultHttpCallback;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.JsonUtils;
import com.jalsalia.mp.util.Md5Utils;
import com.jalsalia.mp.util.NetworkUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPresenter implements ProfilePresenter {


    public LoginPresenter(ProfileView view) {
        this.view = view;
        this.view.attachPresenter(this);
        // Tokens, user id and store are persisted here under fixed keys; MinePresenter and
        // PushSwitchPresenter read the same keys back, e.g. login_store_id.
        preferenceStore = SpUtils.getDefault();
    }


    private ProfileView view;
    private SpUtils preferenceStore;

    /**
     * Single callback for every request this presenter sends; replies are told apart by tag
     * string, and a tag with no case is ignored.
     */
    private HttpCallback loginCallback = new DefaultHttpCallback() {

        @Override
        public void onError(String tag, int errorCode, String errorMessage) {
            super.onError(tag, errorCode, errorMessage);

            // Captcha failures clear the captcha via showCaptchaError, while the login-chain
            // requests report code and message; tag_post_switch_store has no error case here, so
            // its errors cause no view call from this switch.
            switch (tag) {
                case "tag_get_login_verification_code":
                    view.showCaptchaError();
                    break;
                case "tag_post_login":
                case "tag_post_login_get_store_list":
                case "tag_post_calculate_and_create_challenge":
                case "tag_post_login_by_userid_and_challengetoken":
                case "tag_post_session_create":
                    view.showResult(errorCode, errorMessage);
                    break;
            }
        }

        @Override
        public void onSuccess(String tag, String responseBody) {
            // The base handler runs first for each tag, then the tag-specific parser.
            super.onSuccess(tag, responseBody);
            switch (tag) {
                case "tag_get_login_verification_code":
                    onCaptchaResponse(responseBody);
                    break;
                case "tag_post_login":
                    onLoginResponse(responseBody);
                    break;
                case "tag_post_login_get_store_list":
                    onStoreListResponse(responseBody);
                    break;
                case "tag_post_calculate_and_create_challenge":
                    onChallengeResponse(responseBody);
                    break;
                case "tag_post_login_by_userid_and_challengetoken":
                    onChallengeLoginResponse(responseBody);
                    break;
                case "tag_post_session_create":
                    onSessionCreateResponse(responseBody);
                    break;
                case "tag_post_switch_store":
                    onSwitchStoreResponse(responseBody);
                    break;
            }
        }
    };

    /** Parse kaptcha */
    private void onCaptchaResponse(String responseBody) {
        VerificationCodeBean result = JsonUtils.fromJson(responseBody, VerificationCodeBean.class);
        // Each step of the nested data is checked, so a missing data object or picture leads to
        // showCaptchaError instead of an exception.
        if (result != null && result.getCode() == 200 && result.getData() != null && result.getData().getPic() != null) {
            // The picture arrives as Base64 text. BitmapFactory returns null for bytes that are
            // not an image, and that null is passed to showCaptcha.
            byte[] bytes = Base64.decode(result.getData().getPic(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            // The captcha text from the reply is handed to the view together with the image.
            view.showCaptcha(bitmap, result.getData().getCaptchaText());
        } else {
            view.showCaptchaError();
        }
    }

    /** To parse login results */
    private void onLoginResponse(String responseBody) {
        LoginBean result = JsonUtils.fromJson(responseBody, LoginBean.class);

        // Success needs code 200 plus non-null data and passport info; any other shape goes to the
        // error branch below.
        if (result != null && result.getCode() == 200 && result.getData() != null && result.getData().getPassportInfo() != null) {
            LoginBean.Data.PassportInfo passportInfo = result.getData().getPassportInfo();
            List<LoginBean.Data.PassportInfo.Passport> passportList = passportInfo.getPassports();
            if (passportList != null && passportList.size() > 0) {
                // A single passport is used directly, several are offered for choice
                if (passportList.size() == 1) {
                    // With exactly one passport no choice is shown: its numeric id, as a string,
                    // is passed with the pid and the challenge id and sign.
                    view.showChallenge(passportInfo.getPid(), String.valueOf(passportList.get(0).getId()),
                            passportInfo.getChallengeId(), passportInfo.getChallengeSign());
                } else {
                    view.showPassports(passportInfo, passportList);
                }
            } else {
                // Without passports, create the store session from the access token
                requestStoreSession(passportInfo.getAccessToken().getAccessToken(),
                        String.valueOf(passportInfo.getAccessToken().getUserId()));

                // The challenge paths write the same two keys, so the most recent successful path
                // decides their values.
                preferenceStore.putString("login_shop_token_key", passportInfo.getAccessToken().getAccessToken(), true);
                preferenceStore.putString("login_user_id", String.valueOf(passportInfo.getAccessToken().getUserId()), true);
            }
        } else {
            if (result != null) {
                view.showResult(result.getCode(), result.getMsg());
            } else {
                // When parsing yields no object, -1 and a local failure text replace the server
                // code and message.
                view.showResult(-1, MPApplication.getInstance().getString(R.string.login_activity_login_fail));
            }
        }
    }


    /** To parse shop string */
    private void onStoreListResponse(String responseBody) {
        StoreBean result = JsonUtils.fromJson(responseBody, StoreBean.class);

        // Only a 200 reply is examined for stores; a non-200 reply with an empty message shows
        // nothing at all.
        if (result != null && result.getCode() == 200) {

            if (result.getData() != null && result.getData().size() > 0) {
                List<StoreBean.Data> storeList = result.getData();
                int total = storeList.size();

                // Two or more stores open the chooser and save nothing, e.g. a list of 3 calls
                // showStoreChoice; exactly one is saved as the current store and shown directly.
                if (total > 1) {
                    view.showStoreChoice(storeList);
                } else {
                    StoreBean.Data store = storeList.get(0);
                    preferenceStore.putString("login_store_id", store.getStoreId(), true);
                    preferenceStore.putString("login_store_name", store.getStoreName(), true);

                    view.showStore(store);
                }

            } else {
                // A 200 reply with null or empty data is treated as a user without any store.
                view.showResult(-1, MPApplication.getInstance().getString(R.string.login_activity_non_store_user_tip));
            }
        } else {
            if (result != null && !StringUtils.isEmpty(result.getMsg())) {
                view.showResult(-1, result.getMsg());
            }
        }
    }

    /** Parse challenge response */
    private void onChallengeResponse(String responseBody) {
        ChallengeBean result = JsonUtils.fromJson(responseBody, ChallengeBean.class);
        if (result != null && result.getCode() == 200
                && result.getData() != null && result.getData().getChallengeinfo() != null) {
            ChallengeBean.Data.ChallengeInfo challengeInfo = result.getData().getChallengeinfo();
            // An access token in the challenge info means the challenge is already passed, so the
            // session is created at once; otherwise a new challenge is shown.
            if (challengeInfo.getAccessToken() != null) {

                requestStoreSession(challengeInfo.getAccessToken().getAccessToken(),
                    String.valueOf(challengeInfo.getAccessToken().getUserId()));

                preferenceStore.putString("login_shop_token_key", challengeInfo.getAccessToken().getAccessToken(), true);
                preferenceStore.putString("login_user_id", String.valueOf(challengeInfo.getAccessToken().getUserId()), true);

            } else {
                // Here the id handed to showChallenge is the challenge info's userId, whereas the
                // single-passport case passes the passport id.
                view.showChallenge(challengeInfo.getPid(), String.valueOf(challengeInfo.getUserId()),
                    challengeInfo.getChallengeId(), challengeInfo.getChallengeSign());
            }
        } else {
            if (result != null) {
                // Challenge failures go to showChallengeError instead of showResult, with -1 and a
                // local text when nothing could be parsed.
                view.showChallengeError(result.getCode(), result.getMsg());
            } else {
                view.showChallengeError(-1,  MPApplication.getInstance().getString(R.string.login_activity_ask_challenge_fail));
            }
        }

    }

    /** Challenge login response */
    private void onChallengeLoginResponse(String responseBody) {
        ChallengeLoginBean result = JsonUtils.fromJson(responseBody, ChallengeLoginBean.class);

        if (result != null && result.getCode() == 200 && result.getData() != null) {
            // The access token nested in the token success result feeds the session request and is
            // stored under the same keys as the other login paths.
            requestStoreSession(result.getData().getTokenSuccessResult().getAccessToken().getAccessToken(),
                    String.valueOf(result.getData().getTokenSuccessResult().getAccessToken().getUserId()));

            preferenceStore.putString("login_shop_token_key", result.getData().getTokenSuccessResult().getAccessToken().getAccessToken(), true);
            preferenceStore.putString("login_user_id", String.valueOf(result.getData().getTokenSuccessResult().getAccessToken().getUserId()), true);

        } else {
            if (result == null) {
                view.showResult(-1, MPApplication.getInstance().getString(R.string.login_activity_login_fail));
            } else {
                view.showResult(result.getCode(), result.getMsg());
            }
        }
    }

    /** Parse the session create response */
    private void onSessionCreateResponse(String responseBody) {
        CreateSessionBean result = JsonUtils.fromJson(responseBody, CreateSessionBean.class);
        if (result != null && result.getCode() == 200 && result.getData() != null) {
            // The user id from the session reply overwrites the one saved at login, and both
            // session tokens are saved for later requests such as loadScore and logout.
            preferenceStore.putString("login_user_id", String.valueOf(result.getData().getUserId()), true);
            preferenceStore.putString("login_user_name", result.getData().getUserName(), true);
            preferenceStore.putString("login_sup_token", result.getData().getToken(), true);
            preferenceStore.putString("login_sup_af_token", result.getData().getSupAfToken(), true);

            preferenceStore.putString("mobile_token" ,result.getData().getMobileToken(), true);

            String appName = MPApplication.getInstance().getString(R.string.app_name_push);
            String appVersion = "2.6.2";

            Map<String, String> params = new HashMap<String, String>();

            // supToken and userId are read back from storage under the keys written just above.
            params.put("supToken", SpUtils.getDefault().getString("login_sup_token"));
            params.put("userId", SpUtils.getDefault().getString("login_user_id"));
            params.put("appVersion", appVersion);
            // The chat device token is a UUID generated from the application and the push app
            // name, not the plain device UUID used by the login requests.
            params.put("deviceToken", DeviceUtils.generateDeviceUuid(MPApplication.getInstance(), appName).toString());

            // Chat is initialised before the store list is requested, so it starts even if the
            // store list request later fails.
            MChatManager.INSTANCE.initMChat(params);

             // Next step of the flow: fetch the user's store list, whose reply decides between
             // automatic store selection and the chooser.
             requestSession(String.valueOf(result.getData().getUserId()));
        } else {
            if (result != null) {
                view.showMessage(result.getMsg());
            } else {
                view.showMessage(MPApplication.getInstance().getString(R.string.login_activity_create_session_fail));
            }
        }
    }

    private void onSwitchStoreResponse(String responseBody) {

        SwitchStoreBean result = JsonUtils.fromJson(responseBody, SwitchStoreBean.class);

        // A 200 reply with data reports the new store id and name; any other outcome shows the
        // generic switch error.
        if (result != null && result.getCode() == 200 && result.getData() != null) {
            view.showStoreSwitched(result.getData().getStoreId(), result.getData().getStoreName());
        } else {
            view.showSwitchStoreError();
        }

    }


    /** Load verification code picture */
    @Override
    public void refresh() {
        // Asks for a new captcha for this device and client IP; the image is decoded by
        // onCaptchaResponse.
        Map<String, String> params = new HashMap<>(1);
        params.put("deviceId", DeviceUtils.getDeviceUuid().toString());
        params.put("userIp", NetworkUtils.getClientIp());
        LoginApi.getInstance().requestCaptcha(params, loginCallback);
    }


    /**
     * Requests the store list of the logged-in user.
     */
    public void requestSession(String userId) {
        // The store list is requested with no body parameters; the reply comes back through
        // loginCallback.
        LoginApi.getInstance().getStoreList(null, loginCallback);

    }


    /** Requests a challenge for the selected passport */
    @Override
    public void createChallenge(String pid, String userId) {
        // Sends the chosen passport's pid and user id with the device id, client IP and the fixed
        // source string that the login requests also carry.
        Map<String, String> params = new HashMap<String, String>(5);
        params.put("userId", userId);
        params.put("pid", pid);
        params.put("deviceId", DeviceUtils.getDeviceUuid().toString());
        params.put("userIp", NetworkUtils.getClientIp());
        params.put("source", "vipstore_app_android");
        LoginApi.getInstance().createChallenge(params, loginCallback);
    }



    /**
     * Logs in with user name, MD5 of the password and the verification code.
     * @param captchaCode verification code
     */
    @Override
    public void login(String userName, String passWord, String captchaCode) {
        Map<String, String> params = new HashMap<String,String>(6);
        params.put("userName", userName);
        // The password is sent as an MD5 hex digest forced to lower case, not as plain text, so
        // the digest has the same form whatever case Md5Utils returns.
        params.put("passWord", Md5Utils.md5Hex(passWord).toLowerCase());
        params.put("captchaCode", captchaCode);
        params.put("deviceId", DeviceUtils.getDeviceUuid().toString());
        params.put("source", "vipstore_app_android");
        params.put("userIp", NetworkUtils.getClientIp());
        LoginApi.getInstance().login(params, loginCallback);
    }


    /**
     * Logs in with the challenge id and challenge token.
     */
    @Override
     public void loginWithChallenge(String challengeId, String challengeToken, String pid, String userId) {
         // Carries the challenge id and token with the pid and user id from the earlier challenge
         // step, plus the same device, IP and source fields as login.
         Map<String, String> params = new HashMap<String, String>(7);
        params.put("deviceId", DeviceUtils.getDeviceUuid().toString());
        params.put("userIp", NetworkUtils.getClientIp());
        params.put("source", "vipstore_app_android");
        params.put("challengeId", challengeId);
        params.put("challengeToken", challengeToken);
        params.put("pid", pid);
        params.put("userId", userId);
        LoginApi.getInstance().loginByUserIdAndChallengeToken(params, loginCallback);
     }


    /**
     * Creates the store session from the store token.
     */
    public void requestStoreSession(String storeToken, String userId) {
        // Common final step of every login path; storeToken is the access token taken from the
        // login, challenge or challenge-login reply.
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("storeToken", storeToken);
        params.put("userId", userId);
        params.put("deviceId", DeviceUtils.getDeviceUuid().toString());
        LoginApi.getInstance().createSession(params, loginCallback);
    }


    /**
     * Switch store information request (return switchStoreId, switchStoreName)
     */
    @Override
    public void switchStore(String supToken, String storeId, String storeName) {

        // Sends the session token and the chosen store; the reply is read by
        // onSwitchStoreResponse.
        Map<String, String> params = new HashMap<String, String>();
        params.put("supToken", supToken);
        params.put("storeId", storeId);
        params.put("storeName", storeName);
        LoginApi.getInstance().switchStore(params, loginCallback);

    }
}
