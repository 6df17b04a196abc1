/*
 * Schedules local notifications for a Unity app through AlarmManager and posts them when the alarm
 * broadcast comes back to this receiver. sendNotification packs the texts and priID into a
 * broadcast intent and registers it as a wake-up alarm. onReceive then reads those extras and
 * posts a notification whose id is priID. clearNotification removes a posted notification by that
 * id, and resetNotification cancels a pending alarm by rebuilding a matching PendingIntent. The
 * static methods need UnityPlayer.currentActivity to be set.
 */
package com.syvenor.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import android.R;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Calendar;

public class Notifier extends BroadcastReceiver {

    public static void sendNotification(int priID, String title, String ticker, String contentText, int after) {
        final Calendar calendar = Calendar.getInstance();
        // after is seconds from now, so after=60 fires one minute past the current wall-clock
        // time.
        calendar.add(Calendar.SECOND, after);
        final Activity unityActivity = UnityPlayer.currentActivity;

        AlarmManager am = (AlarmManager)unityActivity.getSystemService(Context.ALARM_SERVICE);

        // 指定時間になったらNotifier.classを実行するようにIntentを作成
        Intent messageIntent = new Intent(unityActivity, Notifier.class);
        messageIntent.setType("pri_id" + priID);//priIDごとに別のIntentとして扱うために必要
        // The keys are crossed on purpose: "name" holds the title and "title" holds the ticker,
        // and onReceive reads them with the same mapping.
        messageIntent.putExtra("name", title);
        messageIntent.putExtra("title", ticker);
        messageIntent.putExtra("label", contentText);
        messageIntent.putExtra("pri_id",priID);

        // With priID as request code and FLAG_UPDATE_CURRENT, scheduling the same priID again
        // reuses one PendingIntent, so its extras are refreshed and the new alarm replaces the old
        // one.
        PendingIntent sender = PendingIntent.getBroadcast(unityActivity, priID, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        //PendingIntentとAlarm時間登録
        am.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),sender);
    }

    public static void clearNotification(int priID)
    {

        Log.i("Unity","ClearNotificationStart"+priID);
        NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(priID);
    }

    public static void resetNotification(int priID)
    {
        Log.i("Unity","resetNotificationStart"+priID);
        Intent messageIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), Notifier.class);
        // This must match the type set in sendNotification, or the rebuilt intent would not match
        // the scheduled one and nothing would be cancelled.
        messageIntent.setType("pri_id" + priID);

        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), priID, messageIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
        sender.cancel();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int priID;
        // A missing extra falls back to id 0.
        priID = intent.getIntExtra("pri_id",0);
        Log.i("Unity","onReceive " + priID);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = new Notification(R.drawable.ic_dialog_info, intent.getStringExtra("title"), System.currentTimeMillis());

        Intent i = new Intent(context, UnityPlayerNativeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);

        // The ticker comes from "title", the heading from "name" and the body from "label".
        n = Notification.Builder.recoverBuilder(context, n).setContentTitle(intent.getStringExtra("name")).setContentText(intent.getStringExtra("label")).setContentIntent(contentIntent).build();

        // タップしたら通知を消す
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // デフォルト設定を使う
        n.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        // 通知の実行
        manager.notify(priID, n);

    }

    public static void Test1(String strDebug) {
        Log.d("Unity Native", strDebug);
    }
}
