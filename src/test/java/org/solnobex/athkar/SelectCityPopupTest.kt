/*
 * Opens SelectCityPopup with the boolean extra "key": true lists countries, false lists the cities
 * of the saved country. Typing in the input filters the list asynchronously, and type waits for
 * the expected row count. Tapping a row saves the chosen id and finishes the popup. After a
 * country is chosen, the next MainActivity start opens the city picker, and
 * MainActivity.showPopUpforCity reads false afterwards.
 */
package org.solnobex.athkar

import android.content.Intent
import android.widget.EditText
import android.widget.Filterable
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectCityPopupTest {
    private fun open(countries: Boolean) = Robolectric.buildActivity(
        SelectCityPopup::class.java, Intent(app(), SelectCityPopup::class.java).putExtra("key", countries)
    ).setup().get()

    private fun SelectCityPopup.list() = findViewById<ListView>(R.id.SelectCityList)

    /**
     * Each row view is built by the adapter and read as a TextView, so the names follow the
     * current filter.
     */
    private fun SelectCityPopup.names() = (0 until list().adapter.count).map {
        (list().adapter.getView(it, null, list()) as TextView).text.toString()
    }

    /**
     * Filtering runs off the main thread, so the test waits until the row count matches.
     */
    private fun SelectCityPopup.type(text: String, expected: Int) {
        findViewById<EditText>(R.id.SelectCityInput).setText(text)
        idleUntil { list().adapter.count == expected }
    }

    private fun SelectCityPopup.tap(position: Int) =
        list().performItemClick(list().adapter.getView(position, null, list()), position, 0)

    @Test
    fun countryPickerFiltersSavesAndAsksForACity() {
        // The flag is static, so it is set to a known value before the popup runs.
        MainActivity.showPopUpforCity = false
        val picker = open(true)
        assertEquals(5, picker.list().adapter.count)
        // Matching ignores case: "ARAB" finds the two names that contain "Arab".
        picker.type("ARAB", 2)
        assertEquals(listOf("Saudi Arabia", "United Arab Emirates"), picker.names())
        (picker.list().adapter as Filterable).search("")
        assertEquals(2, picker.list().adapter.count)
        picker.tap(0)
        // Row 0 of the filtered list, Saudi Arabia, is saved as id 191.
        assertEquals(191, prefs().getInt("currentCountryId", 0))
        assertTrue(picker.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SelectCityPopup::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("key", true))
        assertFalse(MainActivity.showPopUpforCity)
        assertEquals("Saudi Arabia", main.findViewById<TextView>(R.id.settingCountryList).text.toString())
    }

    @Test
    fun cityPickerListsTheSavedCountrysCitiesAndFilters() {
        prefs().edit().putInt("currentCountryId", 150).apply()
        val picker = open(false)
        // Country 150's cities are listed as Rabat, then Casablanca.
        assertEquals(listOf("Rabat", "Casablanca"), picker.names())
        picker.type("BLANC", 1)
        assertEquals(listOf("Casablanca"), picker.names())
        (picker.list().adapter as Filterable).search("")
        assertEquals(listOf("Casablanca"), picker.names())
        picker.type("Paris", 0)
        assertEquals(0, picker.list().adapter.count)
        // Clearing the input brings back both cities; row 1, Casablanca, is saved as 14002.
        picker.type("", 2)
        picker.tap(1)
        assertEquals(14002, prefs().getInt("currentCityId", 0))
        assertTrue(picker.isFinishing)
    }
}
