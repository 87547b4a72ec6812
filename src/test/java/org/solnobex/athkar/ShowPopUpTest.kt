/*
 * Checks ShowPopUp, opened with an Int "subid". Subid 1 shows the wake-up row and hides the
 * before/after row, while subid 27 shows the morning row with an offset spinner. Changing the
 * time, the spinner or the switches writes preferences and reschedules, which the tests read back
 * through alarm ids and times. showTime is checked on its own: minutes, a colon, the 12-hour hour,
 * then a suffix that differs before and after noon.
 */
package org.solnobex.athkar

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.solnobex.athkar.models.CustomNotfi
import vn.luongvo.widget.iosswitchview.SwitchView

@RunWith(RobolectricTestRunner::class)
class ShowPopUpTest {
    private fun open(subId: Int) = Robolectric.buildActivity(
        ShowPopUp::class.java, Intent(app(), ShowPopUp::class.java).putExtra("subid", subId)
    ).setup().get()

    @Test
    fun wakeUpTimePickerSavesShowsAndReschedules() {
        // With nothing saved, subid 1 shows 8:00.
        val popup = open(1)
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.popupWakupSleep).visibility)
        assertEquals(View.GONE, popup.findViewById<View>(R.id.popupBeforeAfter).visibility)
        assertEquals(showTime(8, 0), popup.findViewById<TextView>(R.id.popupAlarmTime).text.toString())
        popup.findViewById<Button>(R.id.popupChangeAlarm).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        // The positive button commits 6:45: it is saved, shown, and alarm 15 moves to that time.
        dialog.updateTime(6, 45)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(6, prefs().getInt("wakeup_time_hour", 0))
        assertEquals(45, prefs().getInt("wakeup_time_min", 0))
        assertEquals(showTime(6, 45), popup.findViewById<TextView>(R.id.popupAlarmTime).text.toString())
        val at = alarmTime(15)
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(45, at.get(Calendar.MINUTE))
    }

    @Test
    fun morningSpinnerAndSwitchesSaveForThatChapter() {
        // Robolectric's spinner otherwise reports a selection at once with no selected view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // Option 3 is saved and alarm 0 scheduled from it first, so the popup's time equals alarm
        // 0's and the spinner starts at 3.
        prefs().edit().putInt("morning_time_min_id", 3).apply()
        CustomNotfi(app()).setNotification(3)
        val popup = open(27)
        val morning = alarmTime(0)
        assertEquals(showTime(morning.get(Calendar.HOUR_OF_DAY), morning.get(Calendar.MINUTE)), popup.findViewById<TextView>(R.id.popupAlarmTime).text.toString())
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.popupBeforeAfter).visibility)
        assertEquals(popup.getString(R.string.morning_text), popup.findViewById<TextView>(R.id.popupBeforeAfterText).text.toString())
        val spinner = popup.findViewById<Spinner>(R.id.alarmPopupSpinner)
        assertEquals(3, spinner.selectedItemPosition)
        // The selection is reported through the looper, so the test waits for the saved option to
        // change.
        spinner.setSelection(1)
        idleUntil { prefs().getInt("morning_time_min_id", 3) == 1 }
        assertEquals(1, prefs().getInt("morning_time_min_id", 3))

        val alarm = popup.findViewById<SwitchView>(R.id.popupActivateAlarm)
        assertTrue(alarm.isChecked)
        // The alarm switch removes only this chapter's alarm: id 0 goes and id 1 stays. Likewise
        // the sound switch changes morning_time_sound but not night_time_sound.
        alarm.performClick()
        assertFalse(prefs().getBoolean("morning_time_alarm", true))
        assertFalse(0 in alarmIds())
        assertTrue(1 in alarmIds())
        popup.findViewById<SwitchView>(R.id.popupActivateSound).performClick()
        assertFalse(prefs().getBoolean("morning_time_sound", true))
        assertTrue(prefs().getBoolean("night_time_sound", true))
    }

    @Test
    fun showTimeWritesTwelveHourTimeMinutesFirst() {
        // Hour 0 shows as 12 with the before-noon suffix, and 13 shows as 1 with the after-noon
        // one; minutes are padded to two digits, hours are not.
        assertEquals("30 : 12 \u0635", showTime(0, 30))
        assertEquals("07 : 9 \u0635", showTime(9, 7))
        assertEquals("00 : 12 \u0645", showTime(12, 0))
        assertEquals("05 : 1 \u0645", showTime(13, 5))
    }
}
