/*
 * Lets the user adjust one reminder, picked by the "subid" extra and compared against SpecialID's
 * ids, and writes each change straight into default shared preferences. Wakeup and sleep reminders
 * get a time picker that stores an hour and a minute, while morning and night reminders get a
 * spinner whose selected position is stored instead. Two switches store per-reminder alarm and
 * sound flags. The time picker and the alarm switch then cancel and re-set CustomNotfi's
 * notification using the stored "selectedCount". The top-level showTime formats an hour and minute
 * for display, and getMin maps a position to a minute count.
 */
package org.solnobex.athkar

import android.app.Activity
import android.app.TimePickerDialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import java.util.Calendar
import org.solnobex.athkar.models.CustomNotfi
import org.solnobex.athkar.models.SpecialID
import vn.luongvo.widget.iosswitchview.SwitchView

class ShowPopUp : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alarm_popup)
        val alarm = CustomNotfi(this)
        val specialID = SpecialID()

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val prefEdit = preferences.edit()

        val extras = intent.extras
        // "subid" must be present, because the !! throws when the activity starts without extras.
        val subId = extras!!.getInt("subid")
        if (subId == specialID.wakeupThikerId || subId == specialID.sleepThikerId) {
            val wakeupSleepLayout = findViewById<LinearLayout>(R.id.popupWakupSleep)
            wakeupSleepLayout.visibility = View.VISIBLE
            val btn = findViewById<Button>(R.id.popupChangeAlarm)
            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val c = Calendar.getInstance()
                    val hour = c.get(Calendar.HOUR_OF_DAY)
                    val minute = c.get(Calendar.MINUTE)

                    // The picker opens at the current clock time, not the saved one, and the false
                    // argument selects 12-hour mode.
                    val timePickerDialog = TimePickerDialog(this@ShowPopUp, R.style.DialogTheme, object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                            if (subId == specialID.wakeupThikerId) {
                                prefEdit.putInt("wakeup_time_hour", hourOfDay)
                                prefEdit.putInt("wakeup_time_min", minute)
                            } else if (subId == specialID.sleepThikerId) {
                                prefEdit.putInt("sleep_time_hour", hourOfDay)
                                prefEdit.putInt("sleep_time_min", minute)
                            }
                            // apply updates the in-memory preferences at once, so any read of
                            // these keys during the rescheduling below already sees the new time.
                            prefEdit.apply()
                            val time = findViewById<TextView>(R.id.popupAlarmTime)
                            time.text = showTime(hourOfDay, minute)

                            // Cancelling first and then setting replaces the running schedule; 3
                            // is the fallback count when none is stored.
                            alarm.cancelNotification()
                            val selectedCount = preferences.getInt("selectedCount", 3)
                            alarm.setNotification(selectedCount)
                        }
                    }, hour, minute, false)
                    timePickerDialog.show()
                }
            })

        } else {
            val beforeAfterLayout = findViewById<LinearLayout>(R.id.popupBeforeAfter)
            beforeAfterLayout.visibility = View.VISIBLE
            val spin = findViewById<Spinner>(R.id.alarmPopupSpinner)
            // Spinner rows come from the beforeAfter string array, and what gets stored is the row
            // position, not a minute count.
            val adapter = ArrayAdapter.createFromResource(this, R.array.beforeAfter, android.R.layout.simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spin.adapter = adapter
            // Subids other than morning and night leave the spinner on its first row and never
            // save a selection.
            var savedPosition = 0
            if (subId == specialID.morningThikerId) {
                val nameText = findViewById<TextView>(R.id.popupBeforeAfterText)
                nameText.text = resources.getString(R.string.morning_text)
                savedPosition = preferences.getInt("morning_time_min_id", 0)
            } else if (subId == specialID.nightThikerId) {
                val nameText = findViewById<TextView>(R.id.popupBeforeAfterText)
                nameText.text = resources.getString(R.string.evning_text)
                savedPosition = preferences.getInt("night_time_min_id", 0)
            }
            spin.setSelection(savedPosition)

            spin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // A selection is only saved under the key matching subid; unlike the time picker
                // and alarm switch, it does not reschedule the notification.
                override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View, position: Int, rowId: Long) {
                    if (subId == specialID.morningThikerId)
                        prefEdit.putInt("morning_time_min_id", position)
                    else if (subId == specialID.nightThikerId)
                        prefEdit.putInt("night_time_min_id", position)
                    prefEdit.apply()
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                }
            }
        }

        // Default times when nothing is saved are 7:00 morning, 18:00 night, 8:00 wakeup and 22:00
        // sleep.
        if (subId == specialID.morningThikerId) {
            val hour = preferences.getInt("morning_time_hour", 7)
            val min = preferences.getInt("morning_time_min", 0)
            val time = findViewById<TextView>(R.id.popupAlarmTime)
            time.text = showTime(hour, min)
        } else if (subId == specialID.nightThikerId) {
            val hour = preferences.getInt("night_time_hour", 18)
            val min = preferences.getInt("night_time_min", 0)
            val time = findViewById<TextView>(R.id.popupAlarmTime)
            time.text = showTime(hour, min)
        } else if (subId == specialID.wakeupThikerId) {
            val hour = preferences.getInt("wakeup_time_hour", 8)
            val min = preferences.getInt("wakeup_time_min", 0)
            val time = findViewById<TextView>(R.id.popupAlarmTime)
            time.text = showTime(hour, min)
        } else if (subId == specialID.sleepThikerId) {
            val hour = preferences.getInt("sleep_time_hour", 22)
            val min = preferences.getInt("sleep_time_min", 0)
            val time = findViewById<TextView>(R.id.popupAlarmTime)
            time.text = showTime(hour, min)
        }

        // The listener is attached before the stored state is pushed into the switch further down.
        var switchView = findViewById<SwitchView>(R.id.popupActivateAlarm)
        switchView.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            // p1 is the new checked state. It is saved under the alarm key for this subid, and the
            // notification is then rebuilt so the change takes effect.
            override fun onCheckedChanged(switchView: SwitchView, p1: Boolean) {
                if (subId == specialID.morningThikerId) {
                    prefEdit.putBoolean("morning_time_alarm", p1)
                } else if (subId == specialID.wakeupThikerId) {
                    prefEdit.putBoolean("wakeup_time_alarm", p1)
                } else if (subId == specialID.sleepThikerId) {
                    prefEdit.putBoolean("sleep_time_alarm", p1)
                } else if (subId == specialID.nightThikerId) {
                    prefEdit.putBoolean("night_time_alarm", p1)
                }
                prefEdit.apply()
                alarm.cancelNotification()
                val selectedCount = preferences.getInt("selectedCount", 3)
                alarm.setNotification(selectedCount)
            }
        })

        switchView = findViewById<SwitchView>(R.id.popupActivateAlarm)
        // Missing keys default to true, so a reminder that was never toggled shows as on, and an
        // unknown subid also shows as on.
        val alarmOn = if (subId == specialID.morningThikerId) {
            preferences.getBoolean("morning_time_alarm", true)
        } else if (subId == specialID.wakeupThikerId) {
            preferences.getBoolean("wakeup_time_alarm", true)
        } else if (subId == specialID.sleepThikerId) {
            preferences.getBoolean("sleep_time_alarm", true)
        } else if (subId == specialID.nightThikerId) {
            preferences.getBoolean("night_time_alarm", true)
        } else {
            true
        }
        switchView.isChecked = alarmOn

        switchView = findViewById<SwitchView>(R.id.popupActivateSound)
        switchView.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            // Sound changes are only saved; the notification is not rescheduled here.
            override fun onCheckedChanged(switchView: SwitchView, p1: Boolean) {
                if (subId == specialID.morningThikerId) {
                    prefEdit.putBoolean("morning_time_sound", p1)
                } else if (subId == specialID.wakeupThikerId) {
                    prefEdit.putBoolean("wakeup_time_sound", p1)
                } else if (subId == specialID.sleepThikerId) {
                    prefEdit.putBoolean("sleep_time_sound", p1)
                } else if (subId == specialID.nightThikerId) {
                    prefEdit.putBoolean("night_time_sound", p1)
                }
                prefEdit.apply()
            }
        })

        switchView = findViewById<SwitchView>(R.id.popupActivateSound)
        // Same fallback as the alarm switch: no stored value, or an unknown subid, shows the sound
        // as on.
        val soundOn = if (subId == specialID.morningThikerId) {
            preferences.getBoolean("morning_time_sound", true)
        } else if (subId == specialID.wakeupThikerId) {
            preferences.getBoolean("wakeup_time_sound", true)
        } else if (subId == specialID.sleepThikerId) {
            preferences.getBoolean("sleep_time_sound", true)
        } else if (subId == specialID.nightThikerId) {
            preferences.getBoolean("night_time_sound", true)
        } else {
            true
        }
        switchView.isChecked = soundOn
    }
}

/**
 * Converts a 24-hour time to a 12-hour string made of the zero-padded minutes, then the hour, then
 * one of two marker strings. For example, showTime(13, 7) gives "07 : 1 " followed by the second
 * marker.
 */
fun showTime(hourOfDay: Int, min: Int): String {
    var hour = hourOfDay
    var midDayTime = "\u0635"
    // Hour 0 becomes 12 with the first marker, 12 stays 12 with the second, 13 to 23 drop by 12
    // with the second, and 1 to 11 keep the initial first marker.
    if (hour == 0) {
        hour += 12
        midDayTime = "\u0635"
    } else if (hour == 12) {
        midDayTime = "\u0645"
    } else if (hour > 12) {
        hour -= 12
        midDayTime = "\u0645"
    }
    // Minutes are padded to two digits (5 becomes "05"), while "%01d" adds no padding to the hour,
    // so 9 stays "9".
    val minText = String.format("%02d", min)
    val hoursText = String.format("%01d", hour)
    return "$minText : $hoursText $midDayTime"
}

/**
 * Linear mapping in steps of ten: position 0 gives 10, 1 gives 20 and 4 gives 50, while -1 gives
 * 0.
 */
fun getMin(position: Int): Int {
    return position * 10 + 10
}
