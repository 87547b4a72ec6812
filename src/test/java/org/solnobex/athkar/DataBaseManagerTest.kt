/*
 * Exercises DataBaseManager against the bundled "hisnalmuslim.db". Each db() call builds a new
 * manager, and its createDatabase result answers queries for chapter entries, footers, favourites,
 * countries and cities. Reads open the database read-only, and favourite changes open it writable.
 * One test plants an older database version to check that the bundled copy replaces it. Another
 * compares getHijriDate with a HijrahDate computed here.
 */
package org.solnobex.athkar

import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.text.NumberFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.solnobex.athkar.database.DataBaseManager
import org.threeten.bp.LocalDate
import org.threeten.bp.chrono.HijrahDate
import org.threeten.bp.temporal.ChronoField

@RunWith(RobolectricTestRunner::class)
class DataBaseManagerTest {
    /**
     * A new manager on each call, so every query sees what earlier writes stored on disk.
     */
    private fun db(writable: Boolean = false) = DataBaseManager(app(), "hisnalmuslim.db", writable).createDatabase()

    @Test
    fun chapterEntriesComeInOrderWithOrWithoutDiacritics() {
        // The boolean chooses diacritized or plain text; both return the same ids in the same
        // order, and only wcontent differs.
        val full = db().getWirdByChapter("28", true)
        val plain = db().getWirdByChapter("28", false)
        assertEquals(listOf("1", "1", "3", "7"), full.map { it.wrepeat })
        assertEquals(full.map { it.wid }, plain.map { it.wid })
        assertEquals("أعوذ بكلمات الله التامات من شر ما خلق.", plain[2].wcontent)
        assertNotEquals(plain[2].wcontent, full[2].wcontent)
        // Footers are looked up by entry id passed as a string.
        assertEquals("رواه مسلم", db().getFooterText(full[2].wid.toString()))
    }

    @Test
    fun favouritesLeaveTheGridAndComeBack() {
        assertEquals(6, db().getAll().size)
        // Starring chapter 27 removes it from getAll(), which then returns 5 chapters, while
        // getAll(false) still returns all 6.
        db(true).addFav("27")
        assertEquals(listOf("1", "12", "25", "28", "29"), db().getAll().map { it.wsubId })
        assertEquals(6, db().getAll(false).size)
        val favourites = db().getFavAll()
        assertEquals(listOf(27), favourites.map { it.cid })
        assertEquals("أذكار الصباح", favourites[0].wsub)
        // Deleting the favourite restores 6 chapters and leaves the favourites empty.
        db(true).delFav("27")
        assertTrue(db().getFavAll().isEmpty())
        assertEquals(6, db().getAll().size)
    }

    @Test
    fun anOlderDatabaseFileIsReplacedByTheBundledOne() {
        val file = File(app().applicationInfo.dataDir + "/databases/hisnalmuslim.db")
        file.parentFile!!.mkdirs()
        // An empty file with version 1 plays the part of an outdated database on the device.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply { version = 1 }.close()
        // One manager, as MainActivity keeps: only the first createDatabase replaces the file.
        val manager = DataBaseManager(app(), "hisnalmuslim.db", true)
        // If later calls copied the file again, the favourite added below would be lost and
        // getFavAll would come back empty.
        assertEquals(6, manager.createDatabase().getAll().size)
        manager.createDatabase().addFav("27")
        assertEquals(listOf(27), manager.createDatabase().getFavAll().map { it.cid })
    }

    @Test
    fun countriesAndCitiesAreFoundByNameAndId() {
        assertEquals(5, db().getCountry().size)
        // Country search matches part of the name: "Arab" finds 191 and 235, and "France" finds
        // none.
        assertEquals(listOf(191, 235), db().getCountry("Arab").map { it.id })
        assertTrue(db().getCountry("France").isEmpty())
        assertEquals(listOf("Amman", "Irbid", "Zarqa"), db().getCityByCountryId(113).map { it.city })
        val city = db().getCity(12199)
        assertEquals("Amman", city.name)
        assertEquals(31.9539, city.lat, 1e-9)
        assertEquals(35.9106, city.lon, 1e-9)
        assertEquals("Saudi Arabia", db().getCountryById(191))
    }

    @Test
    fun hijriDateIsTodayShiftedByTheSavedOrGivenDays() {
        // Grouping is off so the four-digit year gets no separator, and the Arabic locale supplies
        // the digits.
        val numbers = NumberFormat.getInstance(Locale("ar")).apply { isGroupingUsed = false }
        val months = app().resources.getStringArray(R.array.hijri_months)
        // Expected form is day, month name, year; MONTH_OF_YEAR starts at 1, hence the minus 1
        // when indexing hijri_months.
        fun expected(days: Long) = HijrahDate.from(LocalDate.now().plusDays(days)).let {
            numbers.format(it.get(ChronoField.DAY_OF_MONTH)) + " " + months[it.get(ChronoField.MONTH_OF_YEAR) - 1] +
                " " + numbers.format(it.get(ChronoField.YEAR))
        }
        assertEquals(expected(0), getHijriDate(app()))
        // A saved daysDiff of -2 shifts the date, and an explicit argument of 1 is used instead of
        // the saved value.
        prefs().edit().putLong("daysDiff", -2).apply()
        assertEquals(expected(-2), getHijriDate(app()))
        assertEquals(expected(1), getHijriDate(app(), 1))
    }
}
