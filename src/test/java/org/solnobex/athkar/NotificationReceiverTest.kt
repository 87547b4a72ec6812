/*
 * Checks what NotificationReceiver posts. Given a "thikerId", it posts a notification under that
 * id on a channel named by the same id, with the entry text, a channel sound and a content intent.
 * The sound is a raw resource named after the id, the system default or a silent file, depending
 * on the entry and the settings. A tap opens either ActivityContent with a chapter key or
 * MainActivity.
 */
package org.solnobex.athkar

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.solnobex.athkar.models.CustomNotfi

@RunWith(RobolectricTestRunner::class)
class NotificationReceiverTest {
    /**
     * A getter, so each use fetches the manager again.
     */
    private val manager get() = app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Calls onReceive directly, without an alarm, and returns the notification posted under the
     * same id.
     */
    private fun receive(id: Int): Notification {
        NotificationReceiver().onReceive(app(), Intent().putExtra("thikerId", id))
        return shadowOf(manager).getNotification(id)
    }

    /**
     * The sound is read from the channel, whose id is the entry id as text.
     */
    private fun sound(id: Int) = manager.getNotificationChannel(id.toString()).sound

    /**
     * Builds the android.resource URI from the package name and the numeric id of the raw
     * resource.
     */
    private fun raw(name: String) = Uri.parse("android.resource://org.solnobex.athkar/" +
        app().resources.getIdentifier(name, "raw", app().packageName))

    /**
     * The content PendingIntent's last saved intent is what a tap would start.
     */
    private fun opened(notification: Notification) = shadowOf(notification.contentIntent).savedIntents.last()

    @Test
    fun aFiredReminderPostsItsEntryWithItsSound() {
        // Schedules count 3 and fires alarm 13, so the full path from AlarmManager through the
        // broadcast runs; idling delivers it.
        CustomNotfi(app()).setNotification(3)
        shadowOf(app().getSystemService(Context.ALARM_SERVICE) as AlarmManager).fireAlarm(alarm(13))
        shadowOf(Looper.getMainLooper()).idle()
        val notification = shadowOf(manager).getNotification(13)
        assertEquals("13", notification.channelId)
        assertEquals("أستغفر الله وأتوب إليه ", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(raw("s13"), sound(13))
        assertEquals(MainActivity::class.java.name, opened(notification).component!!.className)
    }

    @Test
    fun soundAndOpenedScreenFollowTheEntryAndSettings() {
        // Id 0 opens chapter 27 with its own sound; id 16 opens chapter 29 and uses the system
        // default sound.
        val morning = opened(receive(0))
        assertEquals(ActivityContent::class.java.name, morning.component!!.className)
        assertEquals("27", morning.getStringExtra("key"))
        assertEquals(raw("s0"), sound(0))
        assertEquals("29", opened(receive(16)).getStringExtra("key"))
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, sound(16))

        // With night_time_sound off, id 1 gets the silent sound, and the notification already
        // posted for id 0 still opens chapter 27.
        prefs().edit().putBoolean("night_time_sound", false).apply()
        receive(1)
        assertEquals(raw("silent"), sound(1))
        assertEquals("27", opened(shadowOf(manager).getNotification(0)).getStringExtra("key"))
        receive(2)
        assertEquals(raw("s2"), sound(2))
        // Id 2 kept its own sound just before; turning soundEnabled off then makes id 3 silent.
        prefs().edit().putBoolean("soundEnabled", false).apply()
        receive(3)
        assertEquals(raw("silent"), sound(3))
    }
}
