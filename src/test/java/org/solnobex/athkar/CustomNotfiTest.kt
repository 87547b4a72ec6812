/*
 * Checks how CustomNotfi schedules reminders. setNotification(count) registers daily repeating
 * alarms whose PendingIntents target NotificationReceiver, each carrying its request code in the
 * "thikerId" extra, and cancelNotification clears them. Some alarm ids follow the saved city's sun
 * times shifted by an offset, others fixed clock hours, and the count adds more ids. Scheduling
 * enables BootReceiver, while cancelling disables it and deletes the notification channels. A boot
 * broadcast schedules again from the saved "selectedCount".
 */
package org.solnobex.athkar

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.batoulapps.adhan.CalculationMethod
import com.batoulapps.adhan.Coordinates
import com.batoulapps.adhan.PrayerTimes
import com.batoulapps.adhan.data.DateComponents
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.solnobex.athkar.models.CustomNotfi

@RunWith(RobolectricTestRunner::class)
class CustomNotfiTest {
    /**
     * Reads whether the BootReceiver component is switched on; setNotification and
     * cancelNotification toggle it.
     */
    private fun bootReceiverState() =
        app().packageManager.getComponentEnabledSetting(ComponentName(app(), BootReceiver::class.java))

    /**
     * Only hour and minute are compared, because the date of the next trigger is not fixed by the
     * test.
     */
    private fun assertAt(expected: Calendar, id: Int) {
        assertEquals(expected.get(Calendar.HOUR_OF_DAY), alarmTime(id).get(Calendar.HOUR_OF_DAY))
        assertEquals(expected.get(Calendar.MINUTE), alarmTime(id).get(Calendar.MINUTE))
    }

    /** The sun time of that city today, to the minute, moved by [minutes]. */
    private fun sun(time: (PrayerTimes) -> Date, minutes: Int) = Calendar.getInstance().apply {
        // Today's times come from the adhan library using Muslim World League parameters; seconds
        // are zeroed so the minute offset lands on a whole minute.
        this.time = time(PrayerTimes(Coordinates(21.3891, 39.8579), DateComponents.from(Date()), CalculationMethod.MUSLIM_WORLD_LEAGUE.parameters))
        set(Calendar.SECOND, 0)
        add(Calendar.MINUTE, minutes)
    }

    @Test
    fun schedulesDailyRemindersFromTheCitySunAndCancelsThem() {
        // With city 15001 and morning option 2, alarm 0 lands 30 minutes before sunrise and alarm
        // 1 lands 10 minutes before maghrib.
        prefs().edit().putInt("currentCityId", 15001).putInt("morning_time_min_id", 2).apply()
        val notifications = CustomNotfi(app())
        notifications.setNotification(3)
        // Count 3 adds only id 13 to the four ids that every count has.
        assertEquals(setOf(0, 1, 13, 15, 16), alarmIds())
        for (alarm in alarms()) {
            val intent = shadowOf(alarm.operation).savedIntent
            assertEquals(NotificationReceiver::class.java.name, intent.component!!.className)
            // The request code and the "thikerId" extra must agree, because the receiver chooses
            // the entry by the extra.
            assertEquals(shadowOf(alarm.operation).requestCode, intent.getIntExtra("thikerId", -1))
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        }
        assertAt(sun({ it.sunrise }, -30), 0)
        assertAt(sun({ it.maghrib }, -10), 1)
        assertAt(Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0) }, 15)
        // Only the hour of alarm 16 is pinned, not its minute.
        assertEquals(22, alarmTime(16).get(Calendar.HOUR_OF_DAY))
        assertAt(Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 14); set(Calendar.MINUTE, 0) }, 13)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState())

        val manager = app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel is created first so that cancelNotification can be seen removing channels as
        // well as alarms.
        manager.createNotificationChannel(NotificationChannel("13", "x", NotificationManager.IMPORTANCE_DEFAULT))
        notifications.cancelNotification()
        assertTrue(alarms().isEmpty())
        assertTrue(manager.notificationChannels.isEmpty())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState())
    }

    @Test
    fun eachCountHasItsReminderSetAndChapterSwitchesDropTheirs() {
        // Ids 0, 1, 15 and 16 appear for every count; the map lists the extra ids each count adds,
        // and count 4 adds none.
        val timed = setOf(0, 1, 15, 16)
        val sets = mapOf(
            3 to setOf(13),
            6 to setOf(2, 10, 12, 13),
            9 to setOf(2, 3, 4, 5, 6, 9, 11),
            12 to setOf(2, 3, 4, 5, 6, 7, 9, 11, 12, 14),
            15 to setOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14),
            4 to emptySet()
        )
        val notifications = CustomNotfi(app())
        for ((count, extra) in sets) {
            // Cancelling before each count keeps the previous count's alarms out of the compared
            // set.
            notifications.cancelNotification()
            notifications.setNotification(count)
            assertEquals("count $count", timed + extra, alarmIds())
        }
        // With the wake-up and night switches off, ids 1 and 15 are dropped, leaving 0, 16 and 13
        // for count 3.
        prefs().edit().putBoolean("wakeup_time_alarm", false).putBoolean("night_time_alarm", false).apply()
        notifications.cancelNotification()
        notifications.setNotification(3)
        assertEquals(setOf(0, 16, 13), alarmIds())
    }

    @Test
    fun bootReschedulesWithTheSavedCount() {
        prefs().edit().putInt("selectedCount", 6).apply()
        // The broadcast is delivered through the main looper, which must be idled first; a
        // selectedCount of 6 gives the same ids as count 6 above.
        app().sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf(0, 1, 15, 16, 2, 10, 12, 13), alarmIds())
    }
}
