/*
 * Fetches push messages over HTTP, shows them now or at their show time, registers the device with
 * the push server, and starts the long-lived push service. fetchNotification downloads a JSON
 * array on a background thread and passes it to messageArrived. messageArrived either cancels
 * scheduled messages (one group or all) or hands the message to showOrSchedule. Future messages
 * are posted to a shared main-looper Handler keyed by the group id's hash. Their raw bodies are
 * also kept as a group-id-to-body JSON object in SharedPreferences, so readStore can replay them
 * after a restart. initHandler must run before any path that touches the handler; startPushService
 * calls it first.
 */
package com.jalsalia.sdk.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.jalsalia.mp.push.PushNotifier;
import com.jalsalia.sdk.util.Constants;
import com.jalsalia.sdk.util.JsonUtils;
import com.jalsalia.sdk.util.MyLog;
import com.jalsalia.sdk.util.PreferencesUtils;
import com.jalsalia.sdk.util.SdkConfig;
import com.jalsalia.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManage {

	/**
	 * Registration platform passed as regPlat by both short register overloads and by
	 * unregisterUrl.
	 */
	public static final int REG_PLAT_VIP = 0;
	
	/**
	 * Custom types that cancel messages instead of showing one: 98 drops the group named by the
	 * message value, 99 drops every scheduled and stored message.
	 */
	public static final int PUSH_DELETE_GROUP = 98;
	public static final int PUSH_DELETE_ALL = 99;
	
	/**
	 * Key for one JSON object mapping each pending group id to the raw response body that
	 * scheduled it.
	 */
	public static final String PREFERENCES_KEY_STORE_MESSAGE = "com.achievo.jalsalia.push.message.store.key";
	/**
	 * The msg_type is appended to this prefix, giving one key per message type; each key holds the
	 * group id last scheduled for that type.
	 */
	public static final String PREFERENCES_KEY_MESSAGE_TYPE_MAP_GROUP_ID = "com.achievo.jalsalia.push.message.type.map.group.id";
	public static final String PREFERENCES_NAME_STRING = "com.achievo.jalsalia.push";
	
	public static final String SHUTDOWN = "com.achievo.jalsalia.push.shutdown";

	/**
	 * Created once by initHandler. schedule, both delete cases and updateMessageTypeMapGroupId
	 * dereference it, so they need initHandler to have run.
	 */
	private static Handler handler;

	/**
	 * Gate read by startPushService; while false, that method only creates the handler.
	 */
	private static boolean isAcceptNotice;

	private static boolean getAcceptNotice() {
		return isAcceptNotice;
	}
	
	public static void setAcceptNotice(boolean isAcceptNotice) {
		NotificationManage.isAcceptNotice = isAcceptNotice;
	}

	/**
	 * The network check runs on the caller's thread; the request and parsing run on a new thread.
	 * The class lock is held only while that thread is started, not while it fetches.
	 */
	public synchronized static void fetchNotification(final Context context) {
		if (checkNetwork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = getMessageUrl(context);
					String response = doGet(url);
					if (response != null) {
						messageArrived(context, response);
					}
				}
			}).start();
		}
	}

	/**
	 * The stored mid and app name are appended unencoded, and "devicetoken=" goes directly after
	 * Constants.NOTIFICATION_RECEIVE_LINK.
	 */
	private static String getMessageUrl(Context context) {
		String param = getMid(context);
		String app_name = getAppName(context);
		return Constants.NOTIFICATION_RECEIVE_LINK + "devicetoken=" 
				+ param + "&appname="+ app_name;
	}

	/**
	 * Returns the UTF-8 body only for status 200, and null for any other status or any exception.
	 * Callers such as register and getPushModeFromServer treat non-null as success. The request is
	 * aborted in finally so its connection is released on every path.
	 */
	private static String doGet(String url) {
		String response = null;
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setIntParameter("http.socket.timeout", 15 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams,
					15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParams,
					15 * 1000);
			httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "vipsPush");
			HttpResponse httpResponse = httpClient.execute(httpGet);
			String responseString = EntityUtils.toString(httpResponse
					.getEntity(), "UTF-8");
			// a non-200 status yields null; a failing status check still returns the body
			try {
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					return response;
				}
			} catch (Exception e) {
			}
			response = responseString;
		} catch (Exception e) {
		} finally {
			if (httpGet != null) {
				httpGet.abort();
			}
		}
		return response;
	}

	/**
	 * Only the first element of the array is used. Null, "", "{}" or "[]" (after trimming) give
	 * null; a body that is not an array throws JSONException.
	 */
	public static HttpPushMessage parseJson(String json) throws JSONException {
		HttpPushMessage pushMessage = null;
		if (json != null && !"".equals(json) && !"{}".equals(json.trim())
				&& !"[]".equals(json.trim())) {
			JSONArray messages = new JSONArray(json);
			pushMessage = JsonUtils.parseJson2Obj(
					messages.get(0).toString(), HttpPushMessage.class);
			// A non-empty custom_property overrides type and value. For example,
			// {"type":98,"value":"g1"} gives type 98 and value "g1", which messageArrived treats
			// as deleting group g1. A custom_property without "type" throws.
			if (!Utils.isNull(pushMessage.getCustom_property())) {
				JSONObject jsonObject = new JSONObject(pushMessage.getCustom_property());
				pushMessage.setType(jsonObject.getInt("type"));
				if (jsonObject.has("value"))
					pushMessage.setValue(jsonObject.getString("value"));
			}
		}
		return pushMessage;
	}
	
	/**
	 * Returns true when the body holds no message, or its message was shown or has expired, so that
	 * a stored entry can be dropped.
	 */
	static boolean messageArrived(Context context, String message) {
		try {
			HttpPushMessage mPushMessage = parseJson(message);
			if (mPushMessage == null)
				return true;
			String msgInfo = null;
			// The two delete cases and any exception end at return false; every other type returns
			// showOrSchedule's answer.
			switch (mPushMessage.getType()) {
			case PUSH_DELETE_GROUP:
				String groupId = mPushMessage.getValue();
				// Messages are posted with what set to the group id's hash in schedule, so this
				// cancels that group's pending show.
				handler.removeMessages(groupId.hashCode());
				// A null body makes JSONObject.put remove the key, so the group's stored entry is
				// deleted.
				modifyStoreByGroupId(context, groupId, null);
				msgInfo = "清除group_id为" + groupId + "的消息";
				break;
			case PUSH_DELETE_ALL:
				// A null token removes every pending message on the handler, covering all groups
				// at once.
				handler.removeCallbacksAndMessages(null);
				SharedPreferences sharedPreferences = context
						.getSharedPreferences(PREFERENCES_NAME_STRING,
								Context.MODE_PRIVATE);
				Editor edit = sharedPreferences.edit();
				edit.remove(PREFERENCES_KEY_STORE_MESSAGE);
				edit.commit();
				msgInfo = "清除所有消息";
				break;
			default:
				return showOrSchedule(context, mPushMessage, message);
			}
			if (msgInfo != null) {
				MqttService.log(msgInfo);
			}
		} catch (Exception e) {
			String msg = e.getMessage();
			MyLog.error(NotificationManage.class, "messageArrived：" + msg);
		}
		return false;
	}

	/**
	 * Read-modify-write of the stored JSON object. Holding the class lock keeps fetch threads and
	 * the main-thread handler from overwriting each other's changes. A non-null body adds or
	 * replaces the group's entry, so each group keeps only its latest body.
	 */
	private static synchronized void modifyStoreByGroupId(Context context, String groupId,
			String body) throws JSONException {
		SharedPreferences share = context.getSharedPreferences(
				PREFERENCES_NAME_STRING, Context.MODE_PRIVATE);
		String objStr = share.getString(PREFERENCES_KEY_STORE_MESSAGE, "{}");
		JSONObject obj = new JSONObject(objStr);
		obj.put(groupId, body);
		objStr = obj.toString();
		Editor edit = share.edit();
		edit.putString(PREFERENCES_KEY_STORE_MESSAGE, objStr);
		edit.commit();
		MqttService.log("当前存诸： " + objStr);
	}

	/**
	 * Times are compared with System.currentTimeMillis. The method returns true when the message
	 * has expired or was shown now, and false when it was scheduled. Example: expiredTime 0 (never
	 * expires) and showTime now+60000 give a 60000 ms delay, a stored body and false.
	 */
	static boolean showOrSchedule(Context context,
			HttpPushMessage mPushMessage, String bodyStr) throws JSONException {
		long now = System.currentTimeMillis();
		if (now >= mPushMessage.getExpiredTime()
				&& mPushMessage.getExpiredTime() != 0) {
			return true;
		} else {
			// Expiry is checked first, so a message past both its show time and its expiry is
			// dropped, not shown.
			if (now >= mPushMessage.getShowTime()) {
				String content = mPushMessage.toString();
				MyLog.debug(NotificationManage.class, "showRight：" + content);
				showRightNow(context, mPushMessage);
			} else {
				schedule(context, mPushMessage.getShowTime() - now,
						mPushMessage);
				// The raw body is stored so readStore can pass it through messageArrived again
				// after a restart, and the delay is then recomputed.
				modifyStoreByGroupId(context, mPushMessage.getGroup_id(),
						bodyStr);
				String content = mPushMessage.toString();
				MyLog.debug(NotificationManage.class, "schedule：" + content);
				int msg_type = mPushMessage.getMsg_type();
				// Keeps one pending group per msg_type; an older group of the same type is
				// cancelled inside.
				updateMessageTypeMapGroupId(context, msg_type,
						mPushMessage.getGroup_id());
				return false;
			}
		}
		return true;
	}

	private static void showRightNow(Context context,
			HttpPushMessage mPushMessage) {
		String content = mPushMessage.toString();
		MyLog.debug(NotificationManage.class, "showRightNow：" + content);
		// The message is skipped if its push id or its group id has been shown before, so a later
		// message in an already shown group is never displayed.
		if (!isDuplicate(context, mPushMessage))
			saveAndNotify(context, mPushMessage);
	}

	private static boolean isDuplicate(Context context,
			HttpPushMessage mPushMessage) {
		String push_id = mPushMessage.getPush_id();
		String group_id = mPushMessage.getGroup_id();
		SharedPreferences prefs = context.getSharedPreferences(
				PREFERENCES_NAME_STRING, Context.MODE_PRIVATE);
		boolean pushIdSeen = prefs.getBoolean("push_id_" + push_id, false); // 消息重复
		boolean groupIdSeen = prefs.getBoolean("group_id_" + group_id, false); // group_id重复
		return pushIdSeen || groupIdSeen;
	}

	/**
	 * The flags are committed before the notification call, so the message counts as shown even if
	 * showNotification throws.
	 */
	private static void saveAndNotify(Context context, HttpPushMessage mPushMessage) {
		String content = mPushMessage.toString();
		MyLog.debug(NotificationManage.class, "saveAndNotify：" + content);
		save(context, mPushMessage);
		PushNotifier.getInstance(context).showNotification(mPushMessage);
	}

	private static void save(Context context, HttpPushMessage mPushMessage) {
		String push_id = mPushMessage.getPush_id();
		String group_id = mPushMessage.getGroup_id();
		SharedPreferences prefs = context.getSharedPreferences(
				PREFERENCES_NAME_STRING, Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean("push_id_" + push_id, true);
		edit.putBoolean("group_id_" + group_id, true);
		edit.commit();
	}

	/**
	 * tick is a delay in milliseconds. The context travels inside the message and stays referenced
	 * until delivery or cancellation.
	 */
	private static void schedule(Context context, long tick,
			HttpPushMessage mPushMessage) {
		MqttService.log("消息将在" + tick + "毫秒后显示");
		Message msg = handler.obtainMessage();
		DelayMessage delayMessage = new DelayMessage();
		delayMessage.message = mPushMessage;
		delayMessage.context = context;
		msg.obj = delayMessage;
		msg.what = mPushMessage.getGroup_id().hashCode();
		handler.sendMessageDelayed(msg, tick);
	}

	/**
	 * Payload carried in Message.obj from schedule to MyHandler.handleMessage.
	 */
	public static class DelayMessage {
		public HttpPushMessage message;
		public Context context;
	}

	/**
	 * Does nothing once the handler exists. The main looper means delayed shows run on the UI
	 * thread.
	 */
	public static void initHandler(Context context) {
		if (handler == null) {
			handler = new MyHandler(context.getMainLooper());
		}
	}

	static class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				String content = msg.toString();
				MyLog.debug(NotificationManage.class, "handleMessage：" + content);
				DelayMessage delayMessage = (DelayMessage) msg.obj;
				showRightNow(delayMessage.context, delayMessage.message);
				modifyStoreByGroupId(delayMessage.context,
						delayMessage.message.getGroup_id(), null);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Replays every stored body through messageArrived. Entries that return true (shown, expired
	 * or empty) are removed. Future ones are scheduled again and their entries rewritten. A JSON
	 * error ends the loop silently. Iteration runs over an in-memory copy, so store changes during
	 * the loop don't affect it.
	 */
	public static void readStore(Context context) {
		try {
			SharedPreferences share = context.getSharedPreferences(
					PREFERENCES_NAME_STRING, Context.MODE_PRIVATE);
			String objStr = share.getString(PREFERENCES_KEY_STORE_MESSAGE, "{}");
			JSONObject obj = new JSONObject(objStr);
			Iterator<String> ids = obj.keys();
			while (ids.hasNext()) {
				String id = ids.next();
				// Values are always strings, because modifyStoreByGroupId only puts bodies or
				// removes keys.
				String message = (String) obj.get(id);
				boolean showed = messageArrived(context, message);
				if (showed) {
					modifyStoreByGroupId(context, id, null);
				}
				MqttService.log("读取到消息，id：" + id + "。showed: " + showed);
			}
		} catch (JSONException e) {
		}

	}

	/**
	 * Example: type 1 maps to "A" and a message of group "B" with type 1 arrives; A's pending show
	 * and stored body are dropped, and type 1 then maps to "B". Rescheduling the same group leaves
	 * it alone.
	 */
	private static void updateMessageTypeMapGroupId(Context context,
			int msg_type, String groupId) throws JSONException {
		SharedPreferences share = context.getSharedPreferences(
				PREFERENCES_NAME_STRING, Context.MODE_PRIVATE);
		String string = share.getString(
				PREFERENCES_KEY_MESSAGE_TYPE_MAP_GROUP_ID + msg_type, null);
		if (string != null && !string.equals(groupId)) {
			handler.removeMessages(string.hashCode());
			modifyStoreByGroupId(context, string, null);
			MqttService.log("覆盖group_id为" + string + "的消息");
		}
		Editor edit = share.edit();
		edit.putString(PREFERENCES_KEY_MESSAGE_TYPE_MAP_GROUP_ID + msg_type,
				groupId);
		edit.commit();
	}

	/**
	 * With no network, REGISTERED is set false so the next startPushService retries; otherwise
	 * registration runs in the background.
	 */
	public synchronized static void register(Context context) {
		if (Utils.getNetWork(context) == 0) {
			PreferencesUtils.addConfigInfo(context, REGISTERED, false);
			MqttService.log("无网络，无法注册");
			return;
		}
		MqttService.log("注册");
		register(context, true, REG_PLAT_VIP, null);
	}
	
	/**
	 * Passing false unregisters, which sends user id "0".
	 */
	public synchronized static void register(final Context context, final boolean register){
		register(context, register, REG_PLAT_VIP, null);
	}

	/**
	 * Status is sent as 1 either way. REGISTERED is set true only after a registration returns a
	 * 200 body; unregistering never changes the flag.
	 */
	public synchronized static void register(final Context context,
			final boolean register, final int regPlat, final String regid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = register ? registerUrl(context,
						1, regPlat, regid)
						: unregisterUrl(context,
								1);
				// 注册成功后才记为已注册，失败的下次启动再注册
				if (doGet(url) != null && register) {
					PreferencesUtils.addConfigInfo(context, REGISTERED, true);
				}
			}
		}).start();
	}

	public static String registerUrl(Context context, Integer status, int regPlat, String regid) {
		return getUrl(context, getUserName(context), status, regPlat, regid);
	}

	public static String unregisterUrl(Context context, Integer status) {
		return getUrl(context, "0", status, REG_PLAT_VIP, null);
	}

	/**
	 * String parameters are URL-encoded by encode. A null parameter still concatenates as the text
	 * "null". app_version, os_version and the ints are appended as they are.
	 */
	public static String getUrl(Context context, String user_id, Integer status, int regPlat, String regid) {
		String device_token = getMid(context);
		String wareHouse = getWareHouse(context);
		String app_version = getPackageVersionName(context);
		String app_name = getAppName(context);
		String channel = getChannelId(context);
		String vipruid = getVipruid(context);
		// A stored literal "null" is sent as an empty value.
		if ("null".equals(vipruid))
			vipruid = "";
		String manufacturer = Build.MANUFACTURER;
		String device = Build.MODEL;
		int os_version = Build.VERSION.SDK_INT;
		user_id = encode(user_id);
		device_token = encode(device_token);
		wareHouse = encode(wareHouse);
		channel = encode(channel);
		vipruid = encode(vipruid);
		app_name = encode(app_name);
		regid = encode(regid);
		return Constants.NOTIFICATION_REGISTER
				+ ("app_name=" + app_name + "&app_version=" + app_version)
				+ "&user_id=" + user_id + "&device_token=" + device_token
				+ "&status=" + status + "&warehouse=" + wareHouse
				+ "&manufacturer=" + URLEncoder.encode(manufacturer)
				+ "&device=" + URLEncoder.encode(device) + "&os_version="
				+ os_version + "&channel=" + channel + "&vipruid=" + vipruid
				+ "&regPlat=" + regPlat + "&regid=" + regid;
	}

	/**
	 * Null passes through unchanged; the one-argument URLEncoder.encode uses the platform default
	 * charset.
	 */
	private static String encode(String value) {
		if(value != null)
			value = URLEncoder.encode(value);
		return value;
	}

	/**
	 * Gives "" when the package lookup throws, and null when the package has no versionName.
	 */
	private static String getPackageVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			if (versionName == null) {
				return null;
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Gives "0" only when the session lookup throws; a null stored value is returned as null.
	 */
	private static String getUserName(Context context) {
		String defaultV = "0";
		String sessionName = defaultV;
		try {
			sessionName = getSessionUserName(context);
		} catch (Exception e) {
			sessionName = defaultV;
		}
		return sessionName;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private static boolean checkNetwork(Context context) {
		boolean isConnected = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			isConnected = true;
		}
		MyLog.debug(NotificationManage.class, "Connectivity changed: connected="
				+ isConnected);
		return isConnected;
	}

	private static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getAppVersionName(Context context) {
		return "achievo_ad";
	}
	
	/**
	 * The mid is sent as devicetoken when fetching and as device_token when registering.
	 */
	public static String getMid(Context context) {
		return PreferencesUtils.getValueByKey(context, "REGIST_PARAM_MID", String.class);
	}

	public static String getSessionUserName(Context context) {
		return PreferencesUtils.getValueByKey(context,"SESSION_USER_NAME", String.class);
	}

	public static void setSessionUserName(Context context, String sessionUserName) {
		PreferencesUtils.addConfigInfo(context, "SESSION_USER_NAME", sessionUserName);
	}

	public static String getBroadcastMsgReceived(Context context) {
		return PreferencesUtils.getValueByKey(context,"BROADCAST_NOTIFICATION_MESSAGE_ARRIVED", String.class);
	}

	public static void setBroadcastMsgReceived(Context context,
			String broadcastMsgReceived) {
		PreferencesUtils.addConfigInfo(context,
				"BROADCAST_NOTIFICATION_MESSAGE_ARRIVED", broadcastMsgReceived);
	}

	public static String getNotificationBaseUrl(Context context) {
		return PreferencesUtils.getValueByKey(context,"NOTIFICATION_BASE_URL", String.class);
	}

	public static void setNotificationBaseUrl(Context context,
			String notification_base_url) {
		SdkConfig.self().setNotificationBaseUrl(notification_base_url);
		PreferencesUtils
				.addConfigInfo(context, "NOTIFICATION_BASE_URL", notification_base_url);
	}

	public static String getChannelId(Context context) {
		return PreferencesUtils.getValueByKey(context,"REGIST_PARAM_CHANNEL_ID", String.class);
	}

	public static void setChannelId(Context context, String channel_id) {
		PreferencesUtils.addConfigInfo(context, "REGIST_PARAM_CHANNEL_ID", channel_id);
	}

	public static String getNotificationMqttHost(Context context) {
		return PreferencesUtils.getValueByKey(context,"NOTIFICATION_MQTT_HOST", String.class);
	}

	public static void setNotificationMqttHost(Context context,
			String notification_mqtt_host) {
		SdkConfig.self().setNotificationMqttHost(notification_mqtt_host);
		PreferencesUtils.addConfigInfo(context, "NOTIFICATION_MQTT_HOST",
				notification_mqtt_host);
	}

	public static void setVipruid(Context context, String vipruid) {
		PreferencesUtils.addConfigInfo(context, "REGIST_PARAM_VIPRUID", vipruid);
	}

	public static String getVipruid(Context context) {
		return PreferencesUtils.getValueByKey(context,"REGIST_PARAM_VIPRUID", String.class);
	}
	
	public static String getWareHouse(Context context) {
		return PreferencesUtils.getValueByKey(context,"REGIST_PARAM_WARE_HOUSE", String.class);
	}

	public static void setWareHouse(Context context, String wareHouse) {
		PreferencesUtils.addConfigInfo(context, "REGIST_PARAM_WARE_HOUSE", wareHouse);
	}
	
	public static void setAppName(Context context, String app_name) {
		PreferencesUtils.addConfigInfo(context, "REGIST_PARAM_APP_NAME", app_name);
	}
	public static String getAppName(Context context) {
		return PreferencesUtils.getValueByKey(context,"REGIST_PARAM_APP_NAME", String.class);
	}
	
	public static void setMid(Context context, String mid) {
	    PreferencesUtils.addConfigInfo(context, "REGIST_PARAM_MID", mid);
	  }

	/**
	 * Refreshes from the server at most every two hours. The timestamp is written before the
	 * request, so a failed request still waits out the interval. The fetch is asynchronous, so
	 * this call returns the previously stored mode, or "auto" when none is stored.
	 */
	private static String getPushMode(Context context) {
		SharedPreferences share = context.getSharedPreferences(PREFERENCES_NAME_STRING, Context.MODE_MULTI_PROCESS);
		if(needGetPushMode(context)) {
			MqttService.log("从服务器读模式");
			Editor edit = share.edit();
			long elapsedRealtime = SystemClock.elapsedRealtime();
			edit.putLong(LAST_GET_TIME , elapsedRealtime);
			edit.commit();
			getPushModeFromServer(context);
		}
		return share.getString(PUSH_MODE, PUSH_MODE_AUTO);
	}
	
	public static final String LAST_GET_TIME = "last_get_time";
	
	/**
	 * Uses elapsedRealtime, which restarts at boot; a negative diff catches a timestamp from
	 * before a reboot. Example: last 1000 and now 7201001 give a diff of 7200001, which exceeds
	 * 7200000, so the mode is fetched again.
	 */
	private static boolean needGetPushMode(Context context) {
		SharedPreferences share = context.getSharedPreferences(PREFERENCES_NAME_STRING, Context.MODE_PRIVATE);
		long lastGetTime = share.getLong(LAST_GET_TIME, -1);
		long now = SystemClock.elapsedRealtime();
		long diff = now - lastGetTime;
		MqttService.log("距离上次读模式经过" + diff + "毫秒");
		return diff > 2 * 60 * 60 * 1000 || (diff < 0) || lastGetTime == -1;
	}

	private static void getPushModeFromServer(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The whole response body is stored as the mode; only an exact "pull" selects the
				// pull service later.
				String result = doGet(Constants.NOTIFICATION_GET_PUSH_MODE);
				if(result != null) {
					MqttService.log("获取到PUSH模式 ： " + Constants.NOTIFICATION_GET_PUSH_MODE + ", " + result);
					SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_STRING, Context.MODE_MULTI_PROCESS);
					Editor edit = prefs.edit();
					edit.putString(PUSH_MODE, result);
					edit.commit();
				}
			}
		}).start();
	}
	
	public static final String PUSH_MODE = "push_mode";
	public static final String PUSH_MODE_AUTO = "auto";	
	public static final String PUSH_MODE_PULL = "pull";
	
	public static final String REGISTERED = "push_already_registered"; 

	/**
	 * Only broadcasts the SHUTDOWN action; whatever receives it must stop the service.
	 */
	public static void shutdownPush(Context context) {
		context.sendBroadcast(new Intent(SHUTDOWN));
	}

	/**
	 * Requires network and isAcceptNotice. It re-registers if the last registration didn't
	 * succeed, then starts one of the two push services.
	 */
	public static void startPushService(Context context) {
		initHandler(context);
		if (getAcceptNotice()) {
			ComponentName cn = null;
			Intent intent = new Intent();

			if (Utils.getNetWork(context) == 0) {
				MqttService.log("无网络");
				return;
			}
			
			boolean registered = PreferencesUtils.getValueByKey(context,REGISTERED,Boolean.class);
			if(!registered) {
				MqttService.log("重新注册");
				register(context);
			}
			
			String pushMode = getPushMode(context);
			// Any mode other than "pull", including the "auto" default, starts MqttService.
			if (pushMode.equals(PUSH_MODE_PULL)) {
				MqttService.log("强制使用pull模式");
				intent.setAction("com.jalsalia.pushClient.REGISTER");
				cn = new ComponentName(context,
						VipsHttpPushService.class);
			} else {
				MqttService.log("非wap 网络， 使用push模式，开始建立长连接...");
				cn = new ComponentName(context, MqttService.class);
			}
			intent.setComponent(cn);
			context.startService(intent);
		}
	}
	
}
