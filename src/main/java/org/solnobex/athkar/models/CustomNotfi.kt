/*
 * Schedules and cancels daily repeating broadcast alarms that show remembrance notifications
 * through NotificationReceiver. setNotification builds a map from content id to hour of day. The
 * morning and night hours come from today's sunrise and maghrib for the saved city, moved earlier
 * by an offset. The wakeup and sleep hours come from preferences, and a fixed preset is chosen by
 * count. It writes the morning and night minutes to preferences before calling createNotification,
 * which reads them back. cancelNotification removes the alarms and channels and disables
 * BootReceiver, and createNotification enables it again.
 */
package org.solnobex.athkar.models

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import com.azan.TimeCalculator
import com.azan.types.AngleCalculationType
import com.azan.types.PrayersType
import org.solnobex.athkar.BootReceiver
import org.solnobex.athkar.NotificationReceiver
import org.solnobex.athkar.database.DataBaseManager
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class CustomNotfi(val context : Context) {

    /**
     * Its ids serve both as map keys and as alarm request codes.
     */
    val spID =SpecialID()

    fun cancelNotification(){
        // The request codes 0 through 24 cover every key setNotification can produce. The action
        // and class match createNotification, so each PendingIntent resolves to the same alarm and
        // can be cancelled.
        for (i in 0..24) {
            val pendingRegistrationIntent: PendingIntent? = PendingIntent.getBroadcast(context, i, Intent("org.solnobex.action.DISPALY_NOTIFICATION").setClass(context, NotificationReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
            val am: AlarmManager? = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am?.cancel(pendingRegistrationIntent)
        }

        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannels: List<NotificationChannel?>? = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels

            if (notificationChannels != null) {
                for (i in 0 until notificationChannels.size) {
                    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).deleteNotificationChannel(notificationChannels[i]!!.id)
                }
            }
        }

        //  Disable the Boot Receiver
        val receiver = ComponentName(context, BootReceiver::class.java)
        // Disabling BootReceiver stops it from getting boot broadcasts until createNotification
        // enables it again.
        val pm: PackageManager = context.getPackageManager()
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
    }

    /**
     * notifTime maps content id to hour. minute applies only to keys other than the four special
     * ids, and sec applies to every entry.
     */
    fun createNotification(notifTime : HashMap<Int,Int>,minute : Int=0,sec : Int=0){

        //Register Alarm-manager
        val am: AlarmManager? = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Now is captured once, before the loop, and each alarm time is compared against it.
        val cal = Calendar.getInstance()

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        for (entry in notifTime) {
            var alarmMinute = minute

            // The four special ids take their minute from preferences. setNotification writes the
            // morning and night minutes. The wakeup and sleep minutes fall back to 0 if unset.
            if (entry.key==spID.morningThikerContentId) {
                alarmMinute=preferences.getInt("morning_time_min",0)
            }

            if (entry.key==spID.nightThikerContentId) {
                alarmMinute=preferences.getInt("night_time_min",0)
            }

            if (entry.key==spID.wakeupThikerContentId) {
                alarmMinute=preferences.getInt("wakeup_time_min",0)
            }

            if (entry.key==spID.sleepThikerContentId) {
                alarmMinute=preferences.getInt("sleep_time_min",0)
            }


            val alarmCalendar: Calendar = Calendar.getInstance()
            alarmCalendar.setTimeInMillis(System.currentTimeMillis())
            alarmCalendar.set(Calendar.HOUR_OF_DAY, entry.value)
            alarmCalendar.set(Calendar.MINUTE, alarmMinute)
            alarmCalendar.set(Calendar.SECOND, sec)
            // A time already past today moves to tomorrow, so the first trigger is never in the
            // past. For example, at 15:30 an entry for hour 14 first fires tomorrow at 14:00.
            if (cal.after(alarmCalendar)) {
                alarmCalendar.add(Calendar.DATE, 1)
            }

            // Each entry gets its own Intent, so its PendingIntent keeps this id whatever holds the
            // Intent afterwards.
            val intent = Intent("org.solnobex.action.DISPALY_NOTIFICATION").setClass(context, NotificationReceiver::class.java)
            // This flag lets the broadcast reach the app even while it is in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            intent.putExtra("thikerId", entry.key)

            // The request code is the content id, so each id owns one alarm. A later call with the
            // same id replaces that alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
            val pendingIntent = PendingIntent.getBroadcast(context, entry.key, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // After the first trigger the alarm repeats every INTERVAL_DAY.
            am?.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        }

        //  Enable the Boot Receiver
        val receiver = ComponentName(context.applicationContext, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP)

    }

    /**
     * count selects one of the presets 3, 6, 9, 12 or 15. Any other value schedules only the
     * enabled special entries.
     */
    fun setNotification(count : Int){
        val mydb = DataBaseManager(context, "hisnalmuslim.db")

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()

        // City id 12199 is used when no city has been saved yet.
        val currentCity = preferences.getInt("currentCityId", 12199)
        mydb.createDatabase()
        val city = mydb.getCity(currentCity)
        val notifTime = HashMap<Int ,Int>()
        val calendar = Calendar.getInstance()

        var prayerTime : Date

        if (preferences.getBoolean("morning_time_alarm",true)){
            prayerTime = getTimeSunriseMagraheb(
                true,
                city.lat,
                city.lon
            )
            calendar.time = prayerTime
            // The stored index is scaled to steps of 10 minutes on top of a base of 10. For
            // example, index 2 gives 20, so the alarm is 30 minutes before sunrise: 06:12 becomes
            // 05:42, giving hour 5 and min 42.
            val maxMin = preferences.getInt("morning_time_min_id",0) *10
            calendar.add(Calendar.MINUTE, -(10+maxMin))
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)

            // Only the hour goes into the map. The minute reaches createNotification through
            // preferences.
            notifTime[spID.morningThikerContentId] = hour
            editor.putInt("morning_time_hour",hour).putInt("morning_time_min",min).apply()
        }
        if (preferences.getBoolean("night_time_alarm",true)){
            prayerTime = getTimeSunriseMagraheb(
                false,
                city.lat,
                city.lon
            )
            calendar.time = prayerTime
            val maxMin2 = preferences.getInt("night_time_min_id",0) *10
            calendar.add(Calendar.MINUTE, -(10+maxMin2))
            val hour2 = calendar.get(Calendar.HOUR_OF_DAY)
            val min2 = calendar.get(Calendar.MINUTE)
            notifTime[spID.nightThikerContentId] = hour2
            editor.putInt("night_time_hour",hour2).putInt("night_time_min",min2).apply()
        }

        if (preferences.getBoolean("wakeup_time_alarm",true)){
            // Default hours are 8 for wakeup and 22 for sleep.
            val hour3 =  preferences.getInt("wakeup_time_hour",8)
            notifTime[spID.wakeupThikerContentId] = hour3
        }
        if (preferences.getBoolean("sleep_time_alarm",true)){
            val hour4 =  preferences.getInt("sleep_time_hour",22)
            notifTime[spID.sleepThikerContentId] = hour4
        }

        // Preset keys all fall between 2 and 14, so they never overwrite the special ids 0, 1, 15
        // and 16.
        when (count){
            3 -> {
                //الاذكار
                notifTime[13] = 14
            }
            6 -> {
                //الاذكار
                notifTime[2] = 10
                notifTime[13] = 14
                notifTime[10] = 17
                notifTime[12] = 21
            }
            9 -> {
                //الاذكار
                notifTime[4] = 10
                notifTime[2] = 12
                notifTime[3] = 14
                //الاذكار
                notifTime[6] = 16
                notifTime[5] = 17
                //الاذكار
                notifTime[11] = 19
                notifTime[9] = 20
            }
            12 -> {
                //الاذكار
                notifTime[4] = 9
                notifTime[2] = 10
                notifTime[3] = 12
                //الاذكار
                notifTime[6] = 13
                notifTime[5] = 14
                //الاذكار
                notifTime[11] = 15
                notifTime[9] = 16
                //الاذكار
                notifTime[12] = 17
                //الاذكار
                notifTime[14] = 19
                notifTime[7] = 21
            }
            15 -> {
                //الاذكار
                notifTime[4] = 9
                notifTime[2] = 10
                notifTime[3] = 11
                //الاذكار
                notifTime[6] = 12
                notifTime[5] = 13
                //الأذكار
                notifTime[11] = 14
                notifTime[9] = 15
                notifTime[8] = 16
                notifTime[10] = 17

                notifTime[12] = 18
                //الأذكار
                notifTime[13] = 19
                notifTime[14] = 20
                notifTime[7] = 21
            }
        }
        // minute and sec keep their default of 0, so the preset alarms fire exactly on the hour.
        createNotification(notifTime)
    }

    /**
     * Calculates today's prayer times at the given coordinates with MWL angles. It returns sunrise
     * when sunrise is true and maghrib otherwise.
     */
    fun getTimeSunriseMagraheb(sunrise : Boolean,lat : Double,lon : Double): Date {
        val gregorianCalendar = GregorianCalendar()
        val times = TimeCalculator().date(gregorianCalendar).location(lat, lon, 0.0, 0.0)
            .timeCalculationMethod(AngleCalculationType.MWL).calculateTimes()
        return if (sunrise){
            times.getPrayTime(PrayersType.SUNRISE)
        }else{
            times.getPrayTime(PrayersType.MAGHRIB)
        }
    }
}
