/*
 * Posts push messages as system notifications that, when tapped, broadcast the message to
 * PushDispatchReceiver. One lazily created instance keeps the context, the NotificationManager
 * and, from Android 8 on, a channel named after the app. showNotification builds a fresh builder
 * for each message and may skip posting, depending on the app's running state and the keyguard.
 * Each posted notification gets a new id, so messages appear side by side rather than replacing
 * one another.
 */
package com.jalsalia.mp.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.util.AppLaunchUtils;
import com.jalsalia.mp.util.ScreenUtils;
import com.jalsalia.sdk.push.HttpPushMessage;
import com.jalsalia.sdk.push.PushDispatchReceiver;

public class PushNotifier {
    private static PushNotifier instance;
    /**
     * Static and set only by the first constructor call or by showNotification when still null, so
     * contexts passed to later getInstance calls are ignored.
     */
    private static Context context;
    private static NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Notification notification;
    private NotificationChannel channel;
    /**
     * Counter behind both the request codes and the notification ids; it only grows, by one per
     * posted notification.
     */
    private int notificationId = 0;
    private String channelId;
    private static boolean initialized = false;

    private PushNotifier(Context context) {
        PushNotifier.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        channelId = context.getString(R.string.app_name_push);
        String channelName = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static PushNotifier getInstance(Context context){
        if(null == instance){
            instance = new PushNotifier(context);
        }
        if(!initialized){
            prepare();
            setInitialized(true);
        }
        return instance;
    }

    private static void setInitialized(boolean init) {
        initialized = init;
    }

    private static void prepare() {

    }

    private static BroadcastReceiver placeholderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };


    private static void setContext(Context ctx) {
        context = ctx;
    }

    public void showNotification(HttpPushMessage message) {
        if(null == context){
            // Falls back to the application instance when no context has been stored.
            setContext(MPApplication.getInstance());
        }
        boolean activeVisible = true;
        // With running state 1 a notification is only shown while the keyguard is locked
        if(AppLaunchUtils.getAppRunningState(context, context.getPackageName()) == 1){
            if(ScreenUtils.isKeyguardLocked(context)){
                activeVisible = true;
            }else{
                activeVisible = false;
            }
        }
        if(!activeVisible){
            return;
        }
        Intent intent = new Intent(context, PushDispatchReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        intent.putExtras(bundle);
        // The request code is notificationId + 100 before the increment below; with
        // FLAG_UPDATE_CURRENT, an existing PendingIntent with the same code gets its extras
        // replaced by this message.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                notificationId + 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android 8 the channel created in the constructor sets the importance, while older
        // versions take the priority from the builder.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            builder = new NotificationCompat.Builder(context, channelId);
        }else{
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setContentTitle((CharSequence) context.getResources().getString(R.string.app_name));
        builder.setContentText(message.getContent());
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setTicker(context.getResources().getString(R.string.app_name));
        builder.setGroupSummary(false);
        builder.setGroup(context.getResources().getString(R.string.app_name));
        builder.setContentIntent(contentIntent);
        notification = builder.build();
        // The pre-increment gives ids 101, 102 and so on: the first message uses request code 100
        // and notification id 101, the second 101 and 102.
        notificationManager.notify(++notificationId + 100, notification);
    }
}
