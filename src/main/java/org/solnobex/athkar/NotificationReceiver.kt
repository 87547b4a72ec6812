/*
 * Turns an alarm broadcast that carries an entry index into a posted notification. onReceive reads
 * the index and builds a tap target. For four category entries that target is the content screen;
 * for every other index it is the main screen. It then looks up the entry's text and sound name
 * through getThikersData and picks a sound from the stored preferences. On Android O and later it
 * creates a per-entry channel with that sound before posting; earlier versions put the sound on
 * the notification itself. The index also serves as the request code, channel id and notification
 * id.
 */
package org.solnobex.athkar

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.solnobex.athkar.models.Notiobject
import org.solnobex.athkar.models.SpecialID

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val resultIntent = Intent(context, ActivityContent::class.java)
        val stackBuilder = TaskStackBuilder.create(context)
        val thiker: Notiobject
        val text: String?
        val sound: String?
        val appName: String?
        var soundOn: Boolean
        var soundUri: Uri? = null
        // A missing extra falls back to 0, which selects the first entry. A null intent throws
        // here.
        val id = intent!!.getIntExtra("thikerId", 0)
        // Every branch below compares the index against this object's category entry fields and
        // takes screen keys from it.
        val sp = SpecialID()

        // preference =============================================================================
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val bundle = Bundle()
        // Places the parent chain declared for MainActivity beneath the intent added next, so Back
        // from the opened screen returns through that chain.
        stackBuilder.addParentStack(MainActivity::class.java)
        // For a category entry, the content screen receives the category's own id as a string
        // under "key", not the entry index. For example, the morning entry sends morningThikerId.
        if (id == sp.morningThikerContentId) {
            bundle.putString("key", sp.morningThikerId.toString())
            resultIntent.putExtras(bundle)
            stackBuilder.addNextIntent(resultIntent)
        } else if (id == sp.nightThikerContentId) {
            bundle.putString("key", sp.nightThikerId.toString())
            resultIntent.putExtras(bundle)
            stackBuilder.addNextIntent(resultIntent)
        } else if (id == sp.wakeupThikerContentId) {
            bundle.putString("key", sp.wakeupThikerId.toString())
            resultIntent.putExtras(bundle)
            stackBuilder.addNextIntent(resultIntent)
        } else if (id == sp.sleepThikerContentId) {
            bundle.putString("key", sp.sleepThikerId.toString())
            resultIntent.putExtras(bundle)
            stackBuilder.addNextIntent(resultIntent)
        } else {
            // Any other index opens the main screen with no extras.
            stackBuilder.addNextIntent(Intent(context, MainActivity::class.java))
        }
        // The entry id is the request code, so each notification keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT only refreshes the extras of that entry's own.
        val resultPendingIntent = stackBuilder
            .getPendingIntent(
                id,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

        // An index outside 0 to 18 throws here, so nothing is posted for it.
        thiker = getThikersData(id)
        text = thiker.text
        sound = thiker.sound
        appName = context!!.resources.getString(R.string.app_name)
        // The global switch defaults to on. Only while it is on does a per-category switch get a
        // say, and a non-category entry keeps the global value.
        soundOn = sharedPref.getBoolean("soundEnabled", true)
        if (soundOn) {
            if (id == sp.morningThikerContentId) {
                soundOn = sharedPref.getBoolean("morning_time_sound", true)
            } else if (id == sp.nightThikerContentId) {
                soundOn = sharedPref.getBoolean("night_time_sound", true)
            } else if (id == sp.wakeupThikerContentId) {
                soundOn = sharedPref.getBoolean("wakeup_time_sound", true)
            } else if (id == sp.sleepThikerContentId) {
                soundOn = sharedPref.getBoolean("sleep_time_sound", true)
            }
        }
        if (soundOn) {
            // Wake-up and sleep entries use the device's default notification sound. Every other
            // entry plays the raw resource named by its sound field; for example, entry 3 plays
            // raw resource s3.
            if (id == sp.wakeupThikerContentId || id == sp.sleepThikerContentId) {
                soundUri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            } else {
                // getIdentifier returns 0 when no raw resource has that name, and that 0 then
                // becomes the last URI segment.
                soundUri = Uri.parse(
                    "android.resource://"
                            + context.packageName + "/" + context.resources
                        .getIdentifier(sound, "raw", context.packageName)
                )
            }
        } else {
            // Muted entries still get a sound URI, the raw resource named silent, rather than
            // none.
            soundUri = Uri.parse(
                "android.resource://"
                        + context.packageName + "/" + context.resources
                    .getIdentifier("silent", "raw", context.packageName)
            )
        }
        // One channel per entry lets each entry keep its own sound and description.
        val channelId = id.toString()
        val mNM = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val attributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
            val notificationChannel =
                NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationChannel.description = text
            // On O and later the channel's sound, lights and vibration are what take effect; the
            // builder's setSound below only matters on earlier versions.
            notificationChannel.setSound(soundUri, attributes)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not throw, so repeated broadcasts
            // for the same entry reuse it.
            notificationManager.createNotificationChannel(notificationChannel)
            val builder = NotificationCompat.Builder(context.applicationContext, channelId)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.mipmap.logo_athkar)
                .setContentText(text).setAutoCancel(true).setSound(soundUri)
            // Posting under the entry index replaces any earlier notification still shown for the
            // same entry.
            mNM.notify(id, builder.build())
        } else {
            // Before O there are no channels, so the sound set on the notification itself is what
            // plays.
            val builder = NotificationCompat.Builder(context.applicationContext)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.mipmap.logo_athkar)
                .setContentText(text).setSound(soundUri).setAutoCancel(true)
            mNM.notify(id, builder.build())
        }
    }

    /**
     * Rebuilds the table of 19 entries on every call and returns the one at position id. Each
     * sound name is "s" followed by the entry's position, and onReceive turns that name into a raw
     * resource lookup.
     */
    private fun getThikersData(id: Int): Notiobject {
        val thikers = ArrayList<Notiobject>(19)
        thikers.add(Notiobject("s0", "اذكار الصباح"))
        thikers.add(Notiobject("s1", "اذكار المساء"))
        thikers.add(
            Notiobject(
                "s2",
                "رب أسألك خير ما في هذا اليوم وخير ما بعده  ، وأعوذ بك من شر ما في هذا اليوم وشر ما بعده"
            )
        )
        thikers.add(
            Notiobject(
                "s3",
                "رب أعوذ بك من الكسل وسوء الكبر، رب أعوذ بك من عذاب في النار وعذاب في القبر"
            )
        )
        thikers.add(
            Notiobject(
                "s4",
                "اللهم بك أصبحنا، وبك أمسينا  ، وبك نحيا، وبك نموت وإليك النشور"
            )
        )
        thikers.add(
            Notiobject(
                "s5",
                "اللهم عافني في بدني، اللهم عافني في سمعي، اللهم عافني في بصري، لا إله إلا أنت"
            )
        )
        thikers.add(
            Notiobject(
                "s6",
                "اللهم إني أعوذ بك من الكفر، والفقر، وأعوذ بك من عذاب القبر، لا إله إلا أنت"
            )
        )
        thikers.add(
            Notiobject(
                "s7",
                " حسبي الله لا إله إلا هو عليه توكلت وهو رب العرش العظيم"
            )
        )
        thikers.add(
            Notiobject(
                "s8",
                "بسم الله الذي لا يضر مع اسمه شيء في الأرض ولا في السماء وهو السميع العليم"
            )
        )
        thikers.add(
            Notiobject(
                "s9",
                "رضيت بالله ربا، وبالإسلام دينا، وبمحمد صلى الله عليه و سلم نبيا "
            )
        )
        thikers.add(Notiobject("s10", "سبحان الله وبحمده"))
        thikers.add(
            Notiobject(
                "s11",
                "لا إله إلا الله وحده لا شريك له، له الملك وله الحمد، وهو على كل شيء قدير"
            )
        )
        thikers.add(
            Notiobject(
                "s12",
                "سبحان الله وبحمده: عدد خلقه، ورضا نفسه، وزنة عرشه، ومداد كلماته "
            )
        )
        thikers.add(Notiobject("s13", "أستغفر الله وأتوب إليه "))
        thikers.add(Notiobject("s14", "اللهم صل وسلم على نبينا محمد"))
        thikers.add(Notiobject("s15", "اذكار الاستيقاظ من النوم"))
        thikers.add(Notiobject("s16", "اذكار النوم"))
        thikers.add(
            Notiobject(
                "s17",
                "أصبحنا وأصبح الملك لله ، والحمد لله، لا إله إلا الله وحده لا شريك له، له الملك وله الحمد وهو على كل شيء قدير"
            )
        )
        thikers.add(
            Notiobject(
                "s18",
                "آمسينا و أمسى الملك لله ، والحمد لله، لا إله إلا الله وحده لا شريك له، له الملك وله الحمد وهو على كل شيء قدير"
            )
        )
        // Indexes the list directly, so id must lie between 0 and 18.
        return thikers[id]
    }
}
