package org.solnobex.athkar

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Filterable
import java.time.Duration
import java.util.Calendar
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.util.ReflectionHelpers

fun app(): Context = RuntimeEnvironment.getApplication()

fun prefs() = PreferenceManager.getDefaultSharedPreferences(app())

fun alarms(): List<ShadowAlarmManager.ScheduledAlarm> =
    shadowOf(app().getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

/** The request codes of the scheduled alarms, which CustomNotfi makes the reminder ids. */
fun alarmIds(): Set<Int> = alarms().map { shadowOf(it.operation).requestCode }.toSet()

fun alarm(id: Int) = alarms().single { shadowOf(it.operation).requestCode == id }

/** When the reminder with that id first fires. */
fun alarmTime(id: Int): Calendar = Calendar.getInstance().apply { timeInMillis = alarm(id).triggerAtTime }

/** Runs the main looper until [done] holds, for work that a filter or thread hands back to it. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/**
 * Runs a search as Filter does on its own thread, where the real filter runs (Robolectric's runs
 * it on the caller's), and gives the found list without publishing it.
 */
fun Filterable.search(text: String): List<*> = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(
    filter, "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence::class.java, text)), "values")
