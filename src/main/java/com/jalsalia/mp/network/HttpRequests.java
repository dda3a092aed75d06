/*
 * Wraps OkGo for the app's GET and POST calls and OkDownload for file downloads. Every request
 * goes through doRequest, which checks connectivity, cancels any earlier request with the same
 * tag, can append the store and mobile tokens, and forwards results to an HttpCallback. A
 * successful body whose JSON code is 401 or 408 counts as an expired login: the chat session is
 * exited, the server logout is called, and loginCallback then opens the login screen and clears
 * the stored login data. Downloads are keyed by tag and removed from OkDownload once they finish
 * or fail.
 */
package com.jalsalia.mp.network;

import android.content.Intent;
import android.provider.Settings;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.synerel.mchat.MChatManager;
import com.synerel.mchat.interfaces.ExitMChatCallBack;
import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.api.UserApi;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.NetworkUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 网络请求, 用于处理默认错误情况, 为了配合OkGo
public class HttpRequests {

	/**
	 * Private, and passed only as the logout request's callback. It keeps DefaultHttpCallback's
	 * loading handling; on error it leaves the stored login data in place.
	 */
	private static HttpCallback loginCallback = new DefaultHttpCallback() {
		@Override
		public void onError(String tag, int errorCode, String msg) {
			super.onError(tag, errorCode, msg);
		}

		@Override
		public void onSuccess(String msg, String responseBody) {
			super.onSuccess(msg, responseBody);

			// 跳转登录界面
			// 应用在后台时可能没有顶层界面，用应用的 context 在新任务中打开
			Intent intent = new Intent(MPApplication.getInstance(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MPApplication.getInstance().startActivity(intent);
			ToastUtils.showToast(R.string.login_invalidate);

			// This runs only after logout succeeded, so the token sent with logout was read before
			// it is erased here.
			clearLoginData();
		}
	};

    // 下载文件
    public static void downloadFile(String url, final String tag, String folder,
                                                  String fileName, final ProgressListener listener) {
        // The tag is the OkDownload task key. The task is removed after it finishes or fails, so
        // the same tag can start a fresh download later, and cancelDownload finds running tasks by
        // this key.
        final OkDownload okDownload = OkDownload.getInstance();
        DownloadTask task = okDownload.request(tag, OkGo.get(url))
                .save().folder(folder)
                .fileName(fileName)
                .register(new DownloadListener(tag) {
                    @Override
                    public void onStart(Progress progress) {
                        listener.onStart(progress);
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        // Passes OkGo's completed fraction, narrowed from double to float.
                        listener.onProgress((float) progress.fraction);
                    }

                    @Override
                    public void onError(Progress progress) {
                        // The listener gets only the exception's message text.
                        listener.onError(progress.exception.getMessage());
                        okDownload.removeTask(tag);
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        listener.onFinish(file);
                        okDownload.removeTask(tag);
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                });
        task.start();
    }


    /**
     * Does nothing when no task has this tag, for example after the download finished and was
     * removed.
     */
    public static void cancelDownload(String tag) {
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            task.remove(true);
        }
    }


	private static Request addHeaders(Request request, Map<String, String> headers) {
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			request.headers(entry.getKey(), entry.getValue());
		}
		return request;
	}

	/**
	 * notifyCallback gates only onStart and onFinish; onError and onSuccess reach any non-null
	 * callback. withTokens adds both tokens when the request starts, so they are read from SpUtils
	 * at that moment rather than when the call was built.
	 */
	private static void doRequest(final String type, final String host, String path,
								  final String tag, Map<String, String> params,
								  Map<String, String> headers, final HttpCallback callback,
								  final boolean notifyCallback, final boolean withTokens/* storeToken & mobileToken*/) {

		// With no connection, only a toast is shown and no callback method runs, so a
		// DefaultHttpCallback neither shows nor hides its loader.
		if (!NetworkUtils.isConnected()) {
			ToastUtils.showToast(R.string.network_exception);
			return;
		}

        // host is used as a prefix: host "H" with path "/p" gives "H/p". An empty host leaves path
        // as the full URL.
        if (!StringUtils.isEmpty(host)) {
            path = host + path;
        }

		// 取消原来以同一tag发起的请求
		OkGo.getInstance().cancelTag(tag);

		Request request = null;
		if ("GET".equals(type)) {
			request = OkGo.get(path);
		} else if ("POST".equals(type)) {
			request = OkGo.post(path);
		}

		if (headers  != null) {
			addHeaders(request, headers);
		}

		request.tag(tag).params(params, true).execute(new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				super.onError(response);

                if (callback != null && response != null) {
                    // The tag is read back from the underlying OkHttp request, not from the
                    // captured parameter.
                    callback.onError((String) response.getRawCall().request().tag(), response.code(), response.message());
                }
            }

			@Override
			public void onFinish() {
				super.onFinish();

				if (callback != null && notifyCallback) {
					callback.onFinish();
				}
			}

			@Override
			public void onStart(Request<String, ? extends Request> webApiRequest) {
				super.onStart(webApiRequest);

				if (callback != null && notifyCallback) {
					callback.onStart((String) webApiRequest.getTag());
				}

				if (withTokens) {
					SpUtils spUtils = SpUtils.getDefault();
					webApiRequest.params("mobileToken", spUtils.getString("mobile_token"));
					webApiRequest.params("storeToken", spUtils.getString("login_shop_token_key"));
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				// A null or empty body reaches no callback at all, not even onError.
				if (response != null && !StringUtils.isEmpty(response.body())) {
					// An auth failure stops here, so the caller's onSuccess never runs for an
					// expired session.
					if (handleAuthError(response)) {
						return;
					}

					if (callback != null && response != null) {
						callback.onSuccess((String) response.getRawCall().request().tag(), response.body());
					}
				}
			}
		});
	}

	public static void get(String host, String path, String tag, Map<String, String> params,
						   Map<String, String> headers, HttpCallback callback, boolean notifyCallback) {
		// This overload always sends the tokens.
		doRequest("GET", host, path, tag, params, headers, callback, notifyCallback, true);
	}

	public static void get(String host, String path, String tag, Map<String, String> params,
						   Map<String, String> headers, HttpCallback callback, boolean notifyCallback, boolean withTokens) {
		doRequest("GET", host, path, tag, params, headers, callback, notifyCallback, withTokens);
	}

	public static void post(String host, String path, String tag, Map<String, String> params,
			Map<String, String> headers, HttpCallback callback, boolean notifyCallback, boolean withTokens) {
		doRequest("POST", host, path, tag, params, headers, callback, notifyCallback, withTokens);
	}

	public static void postWithTokens(String host, String path, String tag, Map<String, String> params,
			Map<String, String> headers, HttpCallback callback, boolean notifyCallback) {
		doRequest("POST", host, path, tag, params, headers, callback, notifyCallback, true);
	}

    /**
     *  权限错误, 退出到登录界面
     */
	private static boolean handleAuthError(Response<String> response) {

		// A body that is not JSON, or has no integer code, throws JSONException and falls through
		// to false, so it is passed on as an ordinary success.
		try {
			JSONObject json = new JSONObject(response.body());
			int code = json.getInt("code");
			if (code == 401 || code == 408) {
				final SpUtils spUtils = SpUtils.getDefault();
				spUtils.getString("login_user_id");
				// Read now because clearLoginData erases it once logout succeeds.
				final String token = spUtils.getString("login_shop_token_key");

				// 退出登录
				MChatManager.INSTANCE.exitMChat(new ExitMChatCallBack() {
					@Override
					public void fail() {
						Logger.d("ExitMChatCallBack failed...");
					}

					@Override
					public void success() {
						Logger.d("ExitMChatCallBack success...");
						Map<String, String> params = new HashMap<>();
						params.put("deviceId", DeviceUtils.getPushDeviceId());
						params.put("storeToken", token);
						params.put("app_name", MPApplication.getInstance().getString(R.string.app_name_push));
						params.put("app_version", "2.6.2");
						params.put("device_token", DeviceUtils.getPushDeviceId());
						params.put("mars_cid", Settings.Secure.getString(MPApplication.getInstance().getContentResolver()
								, Settings.Secure.ANDROID_ID));
						params.put("vipruid", spUtils.getString("login_store_id"));
						UserApi.getInstance().logout(params, loginCallback);
					}
				});

				// Returns true at once; the exit and logout finish later in their callbacks.
				return true;
			}
		} catch (JSONException e) {
			// 数据不合法
		}

		return false;
	}

	/**
	 * Overwrites the stored ids, store name and all tokens with empty strings, including the two
	 * tokens that doRequest appends.
	 */
	private static void clearLoginData() {
		SpUtils spUtils = SpUtils.getDefault();
		spUtils.putString("login_user_id", "", true);
		spUtils.putString("login_store_id",  "", true);
		spUtils.putString("login_store_name", "", true);
		spUtils.putString("login_sup_token",  "", true);
		spUtils.putString("login_sup_af_token", "", true);
		spUtils.putString("mobile_token", "", true);
		spUtils.putString("login_shop_token_key", "", true);
	}
}
