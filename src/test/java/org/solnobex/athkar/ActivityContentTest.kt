/*
 * Drives ActivityContent through Robolectric, passing a chapter number in the "key" extra. The
 * tests check the title, entry text, repeat counter, progress bar, buttons, settings and menu
 * actions. Each test builds a fresh activity with open, walks the entries by clicking Next or
 * Skip, and reads the views back as strings. Assertions compare the shown counter exactly against
 * counter, so its digits and suffix must match the activity's. The interstitial check reads a
 * private field by reflection, so renaming or retyping mInterstitialAd breaks these tests.
 */
package org.solnobex.athkar

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd
import java.text.NumberFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ActivityContentTest {
    /**
     * setup() runs create, start and resume, so the first entry is already on screen when the test
     * reads it.
     */
    private fun open(chapter: String) = Robolectric.buildActivity(
        ActivityContent::class.java, Intent(app(), ActivityContent::class.java).putExtra("key", chapter)
    ).setup().get()

    private fun ActivityContent.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Each repeat is one click on the Next button's listener; next(2) on an entry whose counter
     * shows 3 leaves 1.
     */
    private fun ActivityContent.next(times: Int = 1) = repeat(times) { findViewById<Button>(R.id.activityContentBtnNext).performClick() }

    /**
     * Example: counter(33) formats 33 with the digits NumberFormat uses for ar-SA, then adds a
     * newline and the word shown under the number.
     */
    private fun counter(left: Int) = NumberFormat.getInstance(Locale("ar", "SA")).format(left) + "\nتكرار"

    /**
     * isAccessible lets a private field be read; the cast fails if the field no longer holds an
     * InterstitialAd.
     */
    private fun interstitialShown(activity: ActivityContent) =
        ActivityContent::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }
            .get(activity).let { (it as InterstitialAd).isShown }

    @Test
    fun readsAChapterCountingRepeatsToTheEnd() {
        // Chapter "25" has three entries. The first repeats 3 times, the second shows no counter
        // and the third repeats 33 times, which is why progress.max is 3.
        val activity = open("25")
        val progress = activity.findViewById<ProgressBar>(R.id.contentActivityProgressBar)
        assertEquals("الأذكار بعد السلام من الصلاة", activity.title.toString())
        assertEquals("أَسْتَغْفِرُ اللَّهَ.", activity.text(R.id.activityContentWirdText))
        assertEquals(counter(3), activity.text(R.id.activityContentRepeatCounter))
        // Two taps take the counter from 3 to 1 while the same text stays; at this point the
        // progress bar already reads 1.
        activity.next(2)
        assertEquals(counter(1), activity.text(R.id.activityContentRepeatCounter))
        assertEquals(1, progress.progress)
        // The third tap uses up the last repeat and moves on. The counter's parent is made
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        activity.next()
        assertTrue(activity.text(R.id.activityContentWirdText).startsWith("اللَّهُمَّ أَنْتَ السَّلَامُ"))
        assertEquals(View.INVISIBLE, (activity.findViewById<View>(R.id.activityContentRepeatCounter).parent as View).visibility)
        assertEquals(2, progress.progress)
        activity.next()
        assertEquals(counter(33), activity.text(R.id.activityContentRepeatCounter))
        assertEquals(3, progress.max)
        assertEquals("التالي", activity.text(R.id.activityContentBtnNext))
        // After 32 of the 33 repeats one remains and no ad has shown; the 33rd tap ends the
        // chapter, shows the interstitial and relabels the button.
        activity.next(32)
        assertFalse(interstitialShown(activity))
        activity.next()
        assertTrue(interstitialShown(activity))
        assertEquals("انتهى", activity.text(R.id.activityContentBtnNext))

        // Back on a finished chapter starts MainActivity and finishes this activity.
        activity.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun followsTheTashkeelAndFontSizeSettings() {
        // The settings are saved before open because the activity reads them when it loads an
        // entry. Tashkeel off gives the plain text, and fontsize 30 is applied in sp, hence the
        // scaledDensity factor.
        prefs().edit().putBoolean("taskeelEnabled", false).putInt("fontsize", 30).apply()
        val activity = open("25")
        assertEquals("أستغفر الله.", activity.text(R.id.activityContentWirdText))
        assertEquals(30 * activity.resources.displayMetrics.scaledDensity,
            activity.findViewById<TextView>(R.id.activityContentWirdText).textSize, 0.01f)
    }

    @Test
    fun skipAdvancesWithoutRepeatsAndShortChaptersShowNoInterstitial() {
        // Skip moves to the next entry without counting repeats; chapter "12" reaches its last
        // entry after two skips, and Next there shows no interstitial.
        val activity = open("12")
        val skip = activity.findViewById<Button>(R.id.activityContentBtnSkip)
        skip.performClick()
        assertTrue(activity.text(R.id.activityContentWirdText).startsWith("اللَّهُمَّ إِنِّي أَعُوذُ"))
        assertEquals(2, activity.findViewById<ProgressBar>(R.id.contentActivityProgressBar).progress)
        skip.performClick()
        assertEquals("انتهى", activity.text(R.id.activityContentBtnNext))
        activity.next()
        assertFalse(interstitialShown(activity))

        // In chapter "28", two skips land on an entry with a counter of 3, and one Next then
        // lowers it to 2.
        val entry = open("28")
        entry.findViewById<Button>(R.id.activityContentBtnSkip).performClick()
        entry.findViewById<Button>(R.id.activityContentBtnSkip).performClick()
        assertEquals(counter(3), entry.text(R.id.activityContentRepeatCounter))
        entry.next()
        assertEquals(counter(2), entry.text(R.id.activityContentRepeatCounter))
    }

    @Test
    fun menuGivesInfoCopyShareAndAlarm() {
        val activity = open("27")
        // onCreateOptionsMenu inflates into this RoboMenu, so the visibility of its items can be
        // read directly.
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        assertTrue(menu.findItem(R.id.action_alarm).isVisible)
        // The footer shown in the info dialog is also part of the copied and shared text below.
        val hint = "سورة البقرة، الآية 255، رواه الحاكم"

        shadowOf(activity).clickMenuItem(R.id.action_info)
        assertEquals(hint, shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString())

        // Copy and share build the same text: chapter title, entry, footer and app name separated
        // by blank lines, then a single newline before the URL.
        val expected = "أذكار الصباح\n\n" + activity.text(R.id.activityContentWirdText) + "\n\n" + hint +
            "\n\n" + activity.getString(R.string.app_name) + "\n" + activity.getString(R.string.URL)
        shadowOf(activity).clickMenuItem(R.id.action_copy)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(expected, clipboard.primaryClip!!.getItemAt(0).text.toString())

        shadowOf(activity).clickMenuItem(R.id.action_share)
        // Share wraps an ACTION_SEND intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT))

        shadowOf(activity).clickMenuItem(R.id.action_alarm)
        val alarm = shadowOf(activity).nextStartedActivity
        assertEquals(ShowPopUp::class.java.name, alarm.component!!.className)
        // The alarm item opens ShowPopUp with the chapter number as the Int extra "subid", the
        // same extra ShowPopUpTest opens it with.
        assertEquals(27, alarm.getIntExtra("subid", 0))

        val other = RoboMenu(activity)
        // Chapter "12" hides the alarm item, so not every chapter offers a reminder.
        open("12").onCreateOptionsMenu(other)
        assertFalse(other.findItem(R.id.action_alarm).isVisible)
    }
}
