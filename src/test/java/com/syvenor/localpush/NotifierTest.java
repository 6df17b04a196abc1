/*
 * Drives Notifier through Robolectric's shadow alarm and notification managers, with a Unity
 * Activity stub as the current activity. Each test starts from the same three schedule calls.
 * Alarms are then fired one at a time through fireNext, and the tests check the recorded alarms,
 * notifications and logs.
 */
package com.syvenor.localpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() {
        // This must run first, because both shadows below are taken from this Activity's system
        // services.
        UnityPlayer.currentActivity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        alarms = shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class));
        shown = shadowOf(UnityPlayer.currentActivity.getSystemService(NotificationManager.class));
        // Id 7 is scheduled twice, and the tests expect the 60-second call to replace the
        // 30-second one, leaving two alarms with the earliest about 60 s away.
        Notifier.sendNotification(7, "Old", "", "", 30);
        Notifier.sendNotification(7, "Title", "Ticker", "Body", 60);
        Notifier.sendNotification(8, "", "", "", 120);
    }

    private Intent fireNext() {
        // The intent is read before firing, because firing takes the alarm off the schedule and a
        // later peek would return the next one.
        Intent sent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // A fired broadcast reaches its receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    @Test
    public void sendNotificationSetsOneAlarmPerPriID() {
        assertEquals(2, alarms.getScheduledAlarms().size());
        // This allows up to 5 s between scheduling and this line; an alarm set 60000 ms out and
        // checked 3 ms later gives 59997.
        long due = alarms.peekNextScheduledAlarm().getTriggerAtMs() - Calendar.getInstance().getTimeInMillis();
        assertTrue(due > 55000 && due <= 60000);
        assertEquals("Title", fireNext().getStringExtra("name"));
    }

    @Test
    public void firedAlarmShowsNotification() {
        fireNext();
        Notification n = shown.getNotification(7);
        assertEquals("Title", shadowOf(n).getContentTitle());
        assertEquals("Ticker", n.tickerText);
        assertEquals("drawable", UnityPlayer.currentActivity.getResources().getResourceTypeName(n.icon));
        assertEquals("Body", shadowOf(n).getContentText());
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // An intent with no extras is expected to post a notification under id 0, so a missing
        // pri_id has to default to 0.
        new Notifier().onReceive(UnityPlayer.currentActivity, new Intent());
        assertNotNull(shown.getNotification(0));
    }

    @Test
    public void clearNotificationRemovesOnlyThatOne() {
        // Both alarms fire here, 7 and then 8, so both notifications are showing before the clear.
        fireNext();
        fireNext();
        Notifier.clearNotification(7);
        assertNull(shown.getNotification(7));
        assertNotNull(shown.getNotification(8));
    }

    @Test
    public void resetNotificationCancelsOnlyThatAlarm() {
        Notifier.resetNotification(7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // With a default of 0, a missing pri_id extra fails this check instead of passing.
        assertEquals(8, fireNext().getIntExtra("pri_id", 0));
    }

    @Test
    public void test1LogsUnderUnityNative() {
        Notifier.Test1("hello");
        assertEquals("hello", ShadowLog.getLogsForTag("Unity Native").get(0).msg);
    }
}
