/*
 * Runs an Android service that keeps one MQTT client connected to a fixed broker and passes each
 * received payload to NotificationManage. onStartCommand triggers registration on the alarm action
 * or after two hours. When no client is connected, it starts a thread that derives a stable client
 * id with getDeviceUuid and calls connect. connect, connectionLost and disconnect share the
 * connected flag and the connLostWait monitor: connectionLost retries while the flag is true, and
 * disconnect, called from onDestroy, clears it and wakes the wait so the retries end.
 */
package com.jalsalia.sdk.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalsalia.mp.R;
import com.jalsalia.sdk.util.Constants;
import com.jalsalia.sdk.util.MyLog;
import com.jalsalia.sdk.util.SdkConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttService extends Service implements MqttCallback {

	private static final String TAG = "MqttService";

	private MqttClient mqtt;

	private MqttClientPersistence persistence;
	/**
	 * True only after a successful connect; connectionLost keeps looping while it is true, so
	 * clearing it in connect or disconnect is what stops retries.
	 */
	private boolean connected = false;
	/**
	 * Monitor for the reconnect back-off; a notify from connect or disconnect cuts a pending wait
	 * short.
	 */
	private final Object connLostWait = new Object();
	public static final String MQTT_EVENT_CREATE = "mqtt_event_crteate";
	public static final String MQTT_EVENT_MESSAGE_ARRIVED = "mqtt_event_message_arrived";
	public static final String MQTT_EVENT_MESSAGE_SHOW = "mqtt_event_message_show";
	public static final String ACTION_SHOW_RIGHTNOW = "show_right_noew";
	// 注册
	public static final String ACTION_REGISTER = "action_register";
	// 6小时
	public static final long ALARM_PERIOD = 1000 * 60 * 60 * 6;
	private static final String FILE_PERSISTENCE = Environment
			.getExternalStorageDirectory() + "/jalsalia/mqtt";
	private String deviceToken;

	private Random random;
	/**
	 * Set in onCreate, so the two-hour check in onStartCommand counts from service creation until
	 * the first timed registration.
	 */
	private long lastRegister = -1;
	private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	/**
	 * Returns a name-based UUID built from ANDROID_ID plus fixString, so the same inputs always
	 * give the same id. If ANDROID_ID equals the fixed value tested below, the telephony device id
	 * is used instead. If that is null or any call throws, a random UUID is returned, which
	 * differs on each call.
	 */
	public static UUID getDeviceUuid(Context context, String fixString) {

		UUID deviceUuid;
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		try {
			if (!"9774d56d682e549c".equals(androidId)) {
				deviceUuid = UUID.nameUUIDFromBytes((androidId + fixString)
						.getBytes("utf8"));
			} else {
				final String deviceId = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				if (deviceId != null) {
					deviceUuid = UUID
							.nameUUIDFromBytes((deviceId + fixString)
									.getBytes("utf8"));
				} else {
					deviceUuid = UUID.randomUUID();
				}
			}
		} catch (Exception e) {
			deviceUuid = UUID.randomUUID();
		}
		return deviceUuid;
	}

	/**
	 * Schedules a wake-up alarm that starts this service with ACTION_REGISTER every six hours, the
	 * first one period from now. Request code 0 with FLAG_UPDATE_CURRENT yields the same
	 * PendingIntent each time, so a repeated onCreate replaces the alarm instead of adding
	 * another.
	 */
	private void initAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setClass(this, MqttService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ ALARM_PERIOD, ALARM_PERIOD, pi);
		// 6小时调用一次
	}

	public static void log(String msg) {
		MyLog.info(MqttService.class, msg);
	}

	/**
	 * Appends one line, a local timestamp then msg, to log.txt in the persistence directory; every
	 * IOException is swallowed, so a logging failure never reaches the caller.
	 */
	private static void saveLog(String msg) {
		File persistenceFile = new File(FILE_PERSISTENCE);
		if (!persistenceFile.exists()) {
			persistenceFile.mkdirs();
		}
		File file = new File(FILE_PERSISTENCE + "/log.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		OutputStreamWriter osw = null;
		BufferedWriter writer = null;
		try {
			osw = new OutputStreamWriter(new FileOutputStream(file, true),
					"UTF-8");
			writer = new BufferedWriter(osw);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			writer.write(format.format(new Date()));
			writer.write(" " + msg + "\n");
			writer.flush();
		} catch (IOException e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * connected is cleared and any waiter woken before the new client is built. If a call below
	 * throws, connected stays false; connectionLost sets it again after a failed attempt, so that
	 * it keeps retrying.
	 */
	public void connect(String brokerHostName, String clientId,
			MqttClientPersistence persistence) throws MqttException {
		connected = false;
		synchronized (connLostWait) {
			connLostWait.notify();
		}
		mqtt = new MqttClient(brokerHostName, clientId, persistence);
		MqttConnectOptions options = new MqttConnectOptions();
		// Keep-alive of 300 seconds; clean session off, so the broker keeps the session for this
		// client id between connections; 5-second connect timeout.
		options.setKeepAliveInterval(300);
		options.setCleanSession(false);
		options.setConnectionTimeout(5);
		// Set before connecting so connectionLost and messageArrived are in place from the start
		// of the session.
		mqtt.setCallback(this);
		mqtt.connect(options);
		connected = true;
		log("连接成功！");
	}

	@Override
	public void connectionLost(Throwable cause) {
		log("Connection Lost!....Reconnecting");
		boolean reconnect_result = false;
		int try_time = 0;
		while (!reconnect_result && connected && try_time < 20) {
			try_time++;
			synchronized (connLostWait) {
				try {
					// A random 0 to 59,999 ms; the log divides by 1000 in integer arithmetic, so
					// 45,300 ms prints as 45s.
					long wait_time = random.nextInt(1000 * 60);
					log("Reconnecting wait : " + wait_time / 1000 + "s");
					// 随机生成1分钟以内的等待时间
					connLostWait.wait(wait_time);
				} catch (InterruptedException e) {
				}
			}
			// Checked again after waking, because disconnect may have cleared the flag during the
			// wait.
			if (connected) {
				log("start to Reconnecting! try times : " + try_time);
				try {
					// Seeded with app_name_push, as in onStartCommand, so the client id stays the
					// same.
					deviceToken = String.valueOf(getDeviceUuid(this,
							getResources().getString(R.string.app_name_push)));
					connect(Constants.NOTIFICATION_MQTT_HOST, deviceToken,
							persistence);
					reconnect_result = true;
				} catch (MqttException e) {
					log("重连接失败！");
					reconnect_result = false;
					// connect 失败时清除了 connected，这里恢复以继续重试
					connected = true;
				}

			}
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		log("delivery complete!!");
	}

	/**
	 * Clears the flag and wakes any back-off wait before disconnecting, so a running
	 * connectionLost loop ends instead of reconnecting; a failed disconnect is ignored.
	 */
	public void disconnect() {
		if (mqtt != null) {
			connected = false;
			synchronized (connLostWait) {
				connLostWait.notify();
			}
			try {
				mqtt.disconnect();
				log("成功断开连接！！");
			} catch (MqttException e) {
			}
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage mqttMessage)
			throws UnsupportedEncodingException {
		// The topic is ignored; the whole payload is decoded as UTF-8 and handed on.
		NotificationManage.messageArrived(this,
				new String(mqttMessage.getPayload(), "UTF-8"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		lastRegister = System.currentTimeMillis();
		super.onCreate();
		// Used here only for the log line; onStartCommand replaces it with the UUID-based id
		// before connecting.
		deviceToken = NotificationManage.getMid(this);
		random = new Random();
		File persistenceFile = new File(FILE_PERSISTENCE);
		if (!persistenceFile.exists()) {
			persistenceFile.mkdirs();
		}
		IntentFilter shutdownFilter = new IntentFilter(
				"com.achievo.jalsalia.push.shutdown");
		registerReceiver(shutdownReceiver, shutdownFilter);
		log("create push service, deviceToken is : " + deviceToken);
		initAlarm();
		// 注册application的context
		SdkConfig.self().setContext(this.getApplicationContext());
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		unregisterReceiver(shutdownReceiver);
		// 服务结束时断开长连接，重连循环随之停止
		disconnect();
		log("service destroy");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_REGISTER.equals(intent.getAction())) {
			try {
				NotificationManage.register(this);
			} catch (Exception e) {
			}
		}
		// Timed registration: more than 7,200,000 ms since lastRegister triggers another. The
		// alarm branch above does not update lastRegister, so an alarm start more than two hours
		// after it calls register twice.
		if (System.currentTimeMillis() - lastRegister > 1000 * 60 * 60 * 2) {
			try {
				NotificationManage.register(this);
			} catch (Exception e) {
			}
			lastRegister = System.currentTimeMillis();
		}
		// Read once, so the null test and isConnected apply to the same client even if another
		// thread assigns mqtt meanwhile.
		MqttClient currentMqtt = mqtt;
		if (currentMqtt == null || !currentMqtt.isConnected()) {
			// connect blocks on the network for up to the connect timeout, so it runs off the main
			// thread; a failure is only logged, and a later start command tries again.
			new Thread() {
				public void run() {
					try {
						deviceToken = String
								.valueOf(getDeviceUuid(MqttService.this,
										getResources().getString(
												R.string.app_name_push)));
						connect(Constants.NOTIFICATION_MQTT_HOST, deviceToken,
								persistence);
					} catch (MqttException e) {
						log("连接失败:" + e.getMessage());
					}
				};
			}.start();
			// 初始化消息列表
			NotificationManage.readStore(this);
		} else {
			log("已存在一个连接，无需再次连接");
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
