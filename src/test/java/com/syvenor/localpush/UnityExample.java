/*
 * Runs the plugin end to end and prints what a player would see. It schedules two notifications
 * and cancels the second. It then fires every pending alarm and prints the notifications that are
 * showing, both before and after one is cleared.
 */
package com.syvenor.localpush;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

// The start: does Unity's part, as a game's script would.
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        // Notifier's calls below are made only after this field is set.
        UnityPlayer.currentActivity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        Notifier.sendNotification(1, "Energy full", "Energy is full", "Come back!", 60);
        Notifier.sendNotification(2, "Bonus", "A bonus waits", "Claim it", 3600);
        // This cancels id 2's alarm before it fires, so only "Energy full" should appear under
        // Shown.
        Notifier.resetNotification(2);
        // The loop keeps firing until no alarm is left, so it also covers alarms that are set
        // while it runs.
        ShadowAlarmManager alarms = shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class));
        while (alarms.peekNextScheduledAlarm() != null) alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Fired broadcasts are delivered only here, so nothing is posted until the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        print("Shown:");
        // Id 1 was the only one shown, so Left should list nothing.
        Notifier.clearNotification(1);
        print("Left:");
    }

    /**
     * Prints each active notification as id, title, ticker and text.
     */
    private static void print(String heading) {
        System.out.println(heading);
        for (StatusBarNotification s : UnityPlayer.currentActivity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            System.out.println("  " + s.getId() + " | " + shadowOf(s.getNotification()).getContentTitle() + " | "
                    + s.getNotification().tickerText + " | " + shadowOf(s.getNotification()).getContentText());
        }
    }
}
