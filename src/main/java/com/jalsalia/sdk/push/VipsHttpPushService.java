/*
 * Polls for notifications on a repeating alarm. registerAlarm schedules a wakeup alarm that starts
 * this service with ACTION_ON_ALARM every ALARM_PERIOD. Each of those starts fetches through
 * NotificationManage when checkIsWorkTime allows, then calls registerAlarm again. The static
 * isRegisterAlarm flag is shared with the shutdown receiver and keeps a second alarm from being
 * scheduled. A shutdown broadcast cancels the alarm, clears the flag and unregisters the receiver,
 * so a later registerAlarm can start the cycle again.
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
import android.os.IBinder;
import android.os.SystemClock;

import com.jalsalia.sdk.util.MyLog;
import com.jalsalia.sdk.util.Utils;

import java.util.Date;

public class VipsHttpPushService extends Service {

  public static final String LOG_TAG = "vipsHttpPush";

  public static final String ACTION_FETCH = "vips.FETCH";

  public static final String ACTION_START = "vips.START";

  public static final String ACTION_STOP = "vips.STOP";

  /**
   * Fifteen minutes in milliseconds (1000 * 60 * 15 = 900000); it is not final, so it can be
   * changed before registerAlarm reads it.
   */
  public static long ALARM_PERIOD = 1000 * 60 * 15;

  public static final String ACTION_ON_REGISTER =
      "com.jalsalia.pushClient.REGISTER";

  public static final String ACTION_ON_ALARM =
      "com.jalsalia.pushClient.ON_ALARM";

  public static boolean isRegisterAlarm = false;

  public VipsHttpPushService() {
    super();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    NotificationManage.startPushService(this);
  }

  @Override
  @SuppressLint("NewApi")
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The inherited implementation passes the start on to onStart, where the action is handled.
    return super.onStartCommand(intent, Service.START_STICKY, startId);
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);

    if (!Utils.isNull(intent)) {
      String action = intent.getAction();

      // An alarm start fetches only during work hours. Both alarm and register starts then fall
      // through to registerAlarm, while any other action returns without touching the alarm.
      if (action.equals(ACTION_ON_ALARM)) {
        if (checkIsWorkTime()) {
          NotificationManage.fetchNotification(getApplicationContext());
        }
      } else if (!action.equals(ACTION_ON_REGISTER)) {
        return;
      }

      registerAlarm(getApplicationContext());
    }
  }

  /**
   * Builds its intent exactly as registerAlarm does (same action, target class and request code
   * 0), which is what lets the cancel match the scheduled alarm.
   */
  private static BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AlarmManager alarmMgr =
          (AlarmManager) context
              .getSystemService(Context.ALARM_SERVICE);
      Intent alarmIntent = new Intent(ACTION_ON_ALARM);

      alarmIntent.setClass(context, VipsHttpPushService.class);

      PendingIntent schedulePendingIntent =
          PendingIntent.getService(context, 0, alarmIntent, 0);

      alarmMgr.cancel(schedulePendingIntent);

      setIsRegisterAlarm(false);

      context.unregisterReceiver(this);
    }
  };

  /*
   * 启动定时器
   */
  public static boolean registerAlarm(Context context) {
    if (isRegisterAlarm) {
      MqttService.log("已经启动pull服务，无法再启动");
      return false;
    }

    AlarmManager alarmMgr =
        (AlarmManager) context
            .getSystemService(Context.ALARM_SERVICE);
    Intent alarmIntent = new Intent(ACTION_ON_ALARM);

    alarmIntent.setClass(context, VipsHttpPushService.class);

    PendingIntent schedulePendingIntent =
        PendingIntent.getService(context, 0, alarmIntent, 0);

    // The first trigger is immediate and later ones come every ALARM_PERIOD; elapsed-realtime
    // wakeup time wakes the device and is not affected by wall-clock changes.
    alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime(), ALARM_PERIOD,
        schedulePendingIntent);

    setIsRegisterAlarm(true);

    IntentFilter filter = new IntentFilter("com.achievo.jalsalia.push.shutdown");

    context.registerReceiver(shutdownReceiver, filter);

    return true;
  }

  public static void setIsRegisterAlarm(boolean isRegisterAlarm) {
    VipsHttpPushService.isRegisterAlarm = isRegisterAlarm;
  }

  /**
   * Hours 8 through 22 in local time count as work time: 7:59 gives hour 7 and false, 22:59 gives
   * hour 22 and true, and 23:00 gives false.
   */
  public static boolean checkIsWorkTime() {
    Date date = new Date();
    int time = date.getHours();
    boolean ret = true;

    if (time < 8 || time > 22) {
      ret = false;
    }
    MyLog.debug(VipsHttpPushService.class, "checkIsWorkTime >> time: " + time + ",ret = " + ret);

    return ret;
  }
}
