/*
 * Robolectric tests for the push path: registering the device with the server, turning broker
 * messages into notifications, routing a tapped notification, reconnecting after a lost
 * connection, retrying a failed registration, clearing scheduled messages, pull mode and
 * restarting push on a network change. signedInWithPush signs in, captures the MqttService start
 * the main screen asks for and runs it, storing the instance in the static pushService. mqtt()
 * reads that instance's client by reflection, so it only works after signedInWithPush in the same
 * test. message builds the payload map the server sends, and shown and shows read back what the
 * NotificationManager shadow has posted.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.SplashActivity;
import com.jalsalia.sdk.push.MqttService;
import com.jalsalia.sdk.push.NotificationManage;
import com.jalsalia.sdk.push.VipsHttpPushService;
import com.jalsalia.sdk.util.Constants;
import com.jalsalia.sdk.util.PreferencesUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds one push payload as an insertion-ordered map, with custom_property as JSON text made
     * by concatenation. For example, message("p1", "g1", ..., 3, ...) gives
     * {"type":3,"value":"g1","msgId":"p1","url":"/message/p1"}. Nothing is escaped, so pushId and
     * group must hold no quotes or backslashes.
     */
    private static Map<String, Object> message(String pushId, String group, String content, int type, long showTime, long expiredTime) {
        java.util.LinkedHashMap<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("push_id", pushId);
        m.put("group_id", group);
        m.put("content", content);
        m.put("custom_property", "{\"type\":" + type + ",\"value\":\"" + group + "\",\"msgId\":\"" + pushId + "\",\"url\":\"/message/" + pushId + "\"}");
        // Both times are epoch milliseconds; the tests pass 0 as expiredTime for messages that
        // must still show.
        m.put("showTime", showTime);
        m.put("expiredTime", expiredTime);
        return m;
    }

    /**
     * Lists every notification posted through the application's NotificationManager, as recorded
     * by its Robolectric shadow.
     */
    private static List<Notification> shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static boolean shows(String text) {
        for (Notification n : shown()) {
            // String.valueOf turns a notification without text into "null" instead of failing;
            // text itself must not be null.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    /**
     * Set only by signedInWithPush and read by mqtt() and the reconnect test; it stays from the
     * last test that set it.
     */
    private static MqttService pushService;

    /** Signs in, starts the push service as the main screen asks for it, and leaves the app. */
    private static StandInServer signedInWithPush() throws Exception {
        StandInServer server = TestApp.server();
        standin.Push.broker();
        TestApp.main("shop");
        Intent[] service = new Intent[1];
        // getNextStartedService removes each intent it returns, so service starts other than
        // MqttService's are dropped while polling until that one appears.
        TestApp.waitFor(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && service[0].getComponent().getClassName().equals(MqttService.class.getName()));
        TestApp.runningTask("com.android.launcher");
        // Runs the service with the captured intent (flags 0, start id 1). The pause lets it
        // connect to the broker before a test sends anything.
        pushService = Robolectric.buildService(MqttService.class, service[0]).create().startCommand(0, 1).get();
        TestApp.pause(1500);
        return server;
    }

    @Test
    public void bothRegistrationsReachTheServer() throws Exception {
        // the login's registration, then the push service's own on its alarm
        StandInServer server = signedInWithPush();
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's PendingIntent holds the intent the push service will start itself
        // with; its shadow hands back that intent.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MqttService.ACTION_REGISTER, alarm.getAction());
        // A second service instance runs the alarm's intent with start id 2, which makes the
        // service's own registration.
        Robolectric.buildService(MqttService.class, alarm).create().startCommand(0, 2);
        // regPlat "0" marks the service's registration, as opposed to the one made at login.
        TestApp.waitFor(() -> server.push.devices.get(DeviceUtils.getPushDeviceId()) != null
                && "0".equals(server.push.devices.get(DeviceUtils.getPushDeviceId()).get("regPlat")));
        assertEquals("mpapp", server.push.devices.get(DeviceUtils.getPushDeviceId()).get("app_name"));
    }

    @Test
    public void aMessageThroughTheBrokerBecomesANotificationOnceAndTheTapOpensItsPage() throws Exception {
        StandInServer server = signedInWithPush();
        String device = DeviceUtils.getPushDeviceId();
        long now = System.currentTimeMillis();
        // Type 3 is the type whose tap is checked below to open the message page.
        server.push.send(device, message("p1", "g1", "您有新的订单", 3, now, 0));
        TestApp.waitFor(() -> shows("您有新的订单"));
        // The same push_id again must not add a second notification.
        server.push.send(device, message("p1", "g1", "您有新的订单", 3, now, 0));
        // Its expiredTime lies one second in the past, so it must never show.
        server.push.send(device, message("p2", "g2", "已过期的消息", 3, now - 2000, now - 1000));
        // Shown 4 s from now: after the 1.5 s pause only p1 is posted, and later p3 makes two.
        server.push.send(device, message("p3", "g3", "稍后的消息", 3, System.currentTimeMillis() + 4000, 0));
        TestApp.pause(1500);
        assertEquals(1, shown().size());
        TestApp.waitFor(() -> shows("稍后的消息"));
        assertEquals(2, shown().size());

        // the app is not running: the tap opens the splash with the message's page
        PendingIntent tap = shown().get(0).contentIntent;
        TestApp.runningTask("com.android.launcher");
        tap.send();
        TestApp.pause(100);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // 3 is the type from p1's custom_property, and jump_url ends with its url "/message/p1"
        // behind a "#".
        assertEquals(3, launch.getIntExtra("TAG_JUMP_TYPE", 0));
        assertTrue(launch.getStringExtra("jump_url").endsWith("#/message/p1"));
        assertEquals("p1", launch.getStringExtra("message_id"));

        // the app is running: the tap goes through PushMsgResolveActivity
        TestApp.runningTask("com.jalsalia.mp");
        // The same PendingIntent is sent again, so only the running task differs between the two
        // routes.
        tap.send();
        TestApp.pause(100);
        Intent resolve = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.jalsalia.mp.view.activity.PushMsgResolveActivity.class.getName(), resolve.getComponent().getClassName());
        com.jalsalia.mp.view.activity.PushMsgResolveActivity router = Robolectric.buildActivity(
                com.jalsalia.mp.view.activity.PushMsgResolveActivity.class, resolve).create().get();
        // Creating the router is enough for it to start the web page for the message.
        Intent web = shadowOf(router).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("TAG_URL").endsWith("#/message/p1"));
    }

    @Test
    public void afterALostConnectionTheServiceReconnectsUnderItsClientIdAndStillGetsMessages() throws Exception {
        StandInServer server = signedInWithPush();
        String device = DeviceUtils.getPushDeviceId();
        // the service waits a random time before reconnecting; here it is a millisecond
        TestApp.field(MqttService.class, "random").set(pushService, new java.util.Random() {
            @Override
            public int nextInt(int bound) {
                return 1;
            }
        });
        // its first attempt fails, as when the network is still down, and it tries again
        TestApp.field(MqttService.class, "persistence").set(pushService, new MemoryPersistence() {
            private boolean failed;

            @Override
            public void open(String clientId, String serverURI) throws org.eclipse.paho.client.mqttv3.MqttPersistenceException {
                if (!failed) {
                    failed = true;
                    throw new org.eclipse.paho.client.mqttv3.MqttPersistenceException();
                }
                super.open(clientId, serverURI);
            }
        });
        // Kept to tell whether the service later replaced its client with a new one.
        MqttClient lost = mqtt();
        // another connection under the device's client id makes the broker drop the service's
        MqttClient other = new MqttClient(Constants.NOTIFICATION_MQTT_HOST, device, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        // A connection under the same client id makes an MQTT broker drop the earlier one, and
        // cleanSession false keeps the device's session on the broker.
        options.setCleanSession(false);
        other.connect(options);
        other.disconnect();
        // Needs a new client object that is connected, so the service has made at least one retry
        // after the failed open.
        TestApp.waitFor(() -> mqtt() != lost && mqtt().isConnected());
        assertEquals(device, mqtt().getClientId());
        server.push.send(device, message("p9", "g9", "重连后的消息", 3, System.currentTimeMillis(), 0));
        TestApp.waitFor(() -> shows("重连后的消息"));
        // the service's end closes its connection
        pushService.onDestroy();
        assertFalse(mqtt().isConnected());
    }

    @Test
    public void aRegistrationThatFailedIsMadeAgainAtTheNextStart() {
        StandInServer server = TestApp.server();
        TestApp.main("shop");
        String device = DeviceUtils.getPushDeviceId();
        // Waits for the login's registration so it cannot arrive after the devices map is cleared
        // below.
        TestApp.waitFor(() -> server.push.devices.containsKey(device));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManage.setAcceptNotice(true);
        // Marks the device as not registered, so the next start has to register again.
        PreferencesUtils.addConfigInfo(app, NotificationManage.REGISTERED, false);
        server.push.devices.clear();
        // While this is set the server refuses registration, and REGISTERED has to stay false
        // after the start.
        server.push.unavailable = "注册服务维护中";
        try {
            NotificationManage.startPushService(app);
            TestApp.pause(1500);
            assertFalse(PreferencesUtils.getValueByKey(app, NotificationManage.REGISTERED, Boolean.class));
        } finally {
            // Cleared in finally so the server accepts registration again even if the assertion
            // above fails.
            server.push.unavailable = null;
        }
        NotificationManage.startPushService(app);
        // The second start must register again with regPlat "0" and then set REGISTERED to true.
        TestApp.waitFor(() -> server.push.devices.containsKey(device) && "0".equals(server.push.devices.get(device).get("regPlat")));
        TestApp.waitFor(() -> PreferencesUtils.getValueByKey(app, NotificationManage.REGISTERED, Boolean.class));
    }

    /**
     * Reads the service's private client field; the checked reflection error is rethrown unchecked
     * so the method can be used inside waitFor lambdas.
     */
    private static MqttClient mqtt() {
        try {
            return (MqttClient) TestApp.field(MqttService.class, "mqtt").get(pushService);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void groupAndAllClearingDropScheduledMessages() throws Exception {
        StandInServer server = signedInWithPush();
        String device = DeviceUtils.getPushDeviceId();
        long later = System.currentTimeMillis() + 2000;
        // Both messages are scheduled 2 s ahead, p4 in group g4 and p5 in group g5.
        server.push.send(device, message("p4", "g4", "组内消息", 3, later, 0));
        server.push.send(device, message("p5", "g5", "全部清除前的消息", 3, later, 0));
        TestApp.pause(800);
        // Type 98 with group g4 clears the pending p4 before it is due.
        server.push.send(device, message("p6", "g4", "", 98, 0, 0));
        // Type 99 clears regardless of group; only it can drop p5, which is in g5.
        server.push.send(device, message("p7", "any", "", 99, 0, 0));
        // The 3 s pause ends past the 2 s show time, so any message still scheduled would be
        // posted by now.
        TestApp.pause(3000);
        assertEquals(0, shown().size());
    }

    @Test
    public void inPullModeTheFetchBringsTheMessageAndTheHoursRuleHolds() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.main("shop");
        TestApp.runningTask("com.android.launcher");
        // In pull mode the server holds the message until the app fetches it; finally restores
        // "auto" for later tests.
        server.push.mode = "pull";
        try {
            server.push.send(DeviceUtils.getPushDeviceId(), message("p8", "g8", "拉取到的消息", 3, System.currentTimeMillis(), 0));
            // initHandler is called before fetchNotification.
            NotificationManage.initHandler(RuntimeEnvironment.getApplication());
            NotificationManage.fetchNotification(RuntimeEnvironment.getApplication());
            TestApp.waitFor(() -> shows("拉取到的消息"));
        } finally {
            server.push.mode = "auto";
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Work time is hours 8 through 22 inclusive: 22:59 counts, 23:00 does not.
        assertEquals(hour >= 8 && hour <= 22, VipsHttpPushService.checkIsWorkTime());
    }

    @Test
    public void aNetworkChangeRestartsPush() {
        TestApp.server();
        // Push is switched off before the broadcast; the test then only checks that one of the two
        // push services starts.
        NotificationManage.setAcceptNotice(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.pause(100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Either push service counts, MQTT or HTTP.
        assertTrue(service.getComponent().getClassName().equals(MqttService.class.getName())
                || service.getComponent().getClassName().equals(VipsHttpPushService.class.getName()));
    }
}
