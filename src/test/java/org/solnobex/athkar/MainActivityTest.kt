/*
 * Runs MainActivity and checks its tabs. The home tab has the Hijri date, chapter grid, favourites
 * list, delayed intro text and search, and stars move chapters between grid and favourites. The
 * reminder tab has count radio buttons and switches. The settings tab has the date shift, font
 * size, tashkeel, location pickers and privacy link. Started activities come from the shadow's
 * queue, so each read takes the next intent in order. Preferences and alarms are read back to
 * confirm that the screen saves what it shows.
 */
package org.solnobex.athkar

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.solnobex.athkar.database.DataBaseManager
import org.solnobex.athkar.models.ExpandableHeightGridView
import org.solnobex.athkar.models.ExpandableHeightListView
import vn.luongvo.widget.iosswitchview.SwitchView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Takes the next queued intent, asserts that it opens ActivityContent, and returns its chapter
     * key.
     */
    private fun startedKey(activity: MainActivity): String? {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityContent::class.java.name, started.component!!.className)
        return started.getStringExtra("key")
    }

    @Test
    fun homeTabShowsDateChaptersIntroAndSearch() {
        // Saved before setup so the home date is built with a one-day shift.
        prefs().edit().putLong("daysDiff", 1).apply()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The activity must resolve resources in Arabic, checked through a framework string so the
        // result does not depend on the device locale.
        val arabic = app().createConfigurationContext(Configuration().apply { setLocale(Locale("ar")) })
        assertEquals(arabic.getString(android.R.string.yes), activity.getString(android.R.string.yes))
        val date = activity.findViewById<TextView>(R.id.homeDate).text.toString()
        assertEquals(getHijriDate(activity, 1), date)
        // The month name sits between spaces, confirming the day, month, year order.
        assertTrue(activity.resources.getStringArray(R.array.hijri_months).any { date.contains(" $it ") })
        assertEquals(6, activity.findViewById<ExpandableHeightGridView>(R.id.homePageGrideView).adapter.count)
        assertEquals(0, activity.findViewById<ExpandableHeightListView>(R.id.homePageFavListView).adapter.count)

        val intro = activity.findViewById<TextView>(R.id.tab1IntroText)
        // The intro text is filled after a delay; one second of looper time is enough for it to
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(intro.text.isNotEmpty())
        // The intro subtitle is shortened and ends with " ...".
        assertTrue(activity.findViewById<TextView>(R.id.tab1IntroSub).text.endsWith(" ..."))
        intro.performClick()
        // The intro's tag holds the chapter key that a click opens.
        assertEquals(intro.tag.toString(), startedKey(activity))

        val search = activity.findViewById<AutoCompleteTextView>(R.id.homeSearch)
        // Calling the adapter's filter directly, "الصب" returns one chapter.
        val found = (search.adapter as Filterable).search("الصب")
        (search.adapter as Filterable).search("zz")
        assertEquals(1, found.size)
        search.setText("الصب")
        // Typing triggers the adapter's Filter, which works off the main thread, so the test waits
        // until one row is shown.
        idleUntil { search.adapter.count == 1 }
        assertEquals(1, search.adapter.count)
        // The listener receives the row view at position 0 and opens chapter 27.
        search.onItemClickListener.onItemClick(null, search.adapter.getView(0, null, search.parent as ViewGroup), 0, 0)
        assertEquals("27", startedKey(activity))

        // After destroy, the delayed intro update must not fire again: text cleared by hand stays
        // empty through 31 minutes of looper time.
        controller.destroy()
        intro.text = ""
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        assertTrue(intro.text.isEmpty())
    }

    @Test
    fun starsMoveAChapterBetweenGridAndFavourites() {
        val activity = start()
        val grid = activity.findViewById<ExpandableHeightGridView>(R.id.homePageGrideView)
        val favourites = activity.findViewById<ExpandableHeightListView>(R.id.homePageFavListView)
        // Starring the first grid item stores chapter 1 as a favourite, so the grid shows 5 rows
        // and the list shows 1.
        grid.adapter.getView(0, null, grid).findViewById<ImageView>(R.id.gridViewItemStar).performClick()
        assertEquals(5, grid.adapter.count)
        assertEquals(1, favourites.adapter.count)
        val fav = DataBaseManager(activity, "hisnalmuslim.db").createDatabase().getFavAll()
        assertEquals(listOf(1), fav.map { it.cid })

        // The star in the favourites list undoes the move, both on screen and in the database.
        favourites.adapter.getView(0, null, favourites).findViewById<ImageView>(R.id.listViewItemStar).performClick()
        assertEquals(6, grid.adapter.count)
        assertEquals(0, favourites.adapter.count)
        assertTrue(DataBaseManager(activity, "hisnalmuslim.db").createDatabase().getFavAll().isEmpty())
    }

    @Test
    fun reminderTabSavesCountAndSwitches() {
        val activity = start()
        // Sound is on once the activity has run, even though no test code set it.
        assertTrue(prefs().getBoolean("soundEnabled", false))
        // Checking c6 saves 6 and reschedules at once: the four timed ids plus 2, 10, 12 and 13.
        activity.findViewById<RadioGroup>(R.id.notificationGroupSelect).check(R.id.c6)
        assertEquals(6, prefs().getInt("selectedCount", 0))
        assertEquals(setOf(0, 1, 15, 16, 2, 10, 12, 13), alarmIds())

        // Switching notifications off cancels every alarm, and a later count choice is saved but
        // schedules nothing.
        activity.findViewById<SwitchView>(R.id.notificationSwitch).performClick()
        assertFalse(prefs().getBoolean("enabledNotfication", true))
        assertTrue(alarms().isEmpty())
        activity.findViewById<RadioGroup>(R.id.notificationGroupSelect).check(R.id.c9)
        assertEquals(9, prefs().getInt("selectedCount", 0))
        assertTrue(alarms().isEmpty())

        activity.findViewById<SwitchView>(R.id.notificationSound).performClick()
        assertFalse(prefs().getBoolean("soundEnabled", true))
    }

    @Test
    fun settingsTabSavesShiftFontAndTashkeelAndOpensPickers() {
        val activity = start()
        val shift = activity.findViewById<SeekBar>(R.id.settingsSeekBar)
        // Progress 2 means no shift, because the day offset is progress minus 2; setting 0 gives
        // -2.
        assertEquals(2, shift.progress)
        shift.progress = 0
        assertEquals(getHijriDate(activity, -2), activity.findViewById<TextView>(R.id.homeDate).text.toString())
        assertEquals(getHijriDate(activity, -2), activity.findViewById<TextView>(R.id.settingsDate).text.toString())
        // Moving the bar updates both date labels at once, but daysDiff is saved only when
        // tracking stops.
        assertFalse(prefs().contains("daysDiff"))
        shadowOf(shift).onSeekBarChangeListener.onStopTrackingTouch(shift)
        assertEquals(-2L, prefs().getLong("daysDiff", 9))

        val font = activity.findViewById<SeekBar>(R.id.seekBsettingsFontSizeSeekbarar)
        // The font bar starts at 7; progress 5 gives the preview 20 sp, and stopping saves
        // fontsize 20.
        assertEquals(7, font.progress)
        font.progress = 5
        val preview = activity.findViewById<Button>(R.id.settingsTextPreview)
        assertEquals(20 * activity.resources.displayMetrics.scaledDensity, preview.textSize, 0.01f)
        shadowOf(font).onSeekBarChangeListener.onStopTrackingTouch(font)
        assertEquals(20, prefs().getInt("fontsize", 0))

        activity.findViewById<SwitchView>(R.id.settingsTashkeel).performClick()
        assertFalse(prefs().getBoolean("taskeelEnabled", true))

        val country = activity.findViewById<TextView>(R.id.settingCountryList)
        // With no location saved by this test, the labels read Jordan and Amman.
        assertEquals("Jordan", country.text.toString())
        assertEquals("Amman", activity.findViewById<TextView>(R.id.settingCityList).text.toString())
        // The country label opens SelectCityPopup with key true, and the city label with key
        // false.
        country.performClick()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(SelectCityPopup::class.java.name, picker.component!!.className)
        assertTrue(picker.getBooleanExtra("key", false))
        activity.findViewById<TextView>(R.id.settingCityList).performClick()
        assertFalse(shadowOf(activity).nextStartedActivity.getBooleanExtra("key", true))

        // The privacy button opens the privacyLink string through an ACTION_VIEW intent.
        activity.findViewById<Button>(R.id.settingsPrivacyLink).performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(activity.getString(R.string.privacyLink), link.dataString)
    }
}
