/*
 * Shows a searchable list of either countries or cities, chosen by the boolean "key" extra, and
 * stores the tapped row's id in default shared preferences before closing. In city mode the list
 * is limited to the stored "currentCountryId", so a country picked here decides which cities
 * appear the next time the popup opens in city mode. Picking a country also sends "countryChanged"
 * through a MyObserver to MainActivity.newInstance().
 */
package org.solnobex.athkar

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListAdapter
import android.widget.ListView
import org.solnobex.athkar.adapters.SearchCityAdapter
import org.solnobex.athkar.adapters.SearchCountryAdapter
import org.solnobex.athkar.database.DataBaseManager

class SelectCityPopup : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val db = DataBaseManager(this, "hisnalmuslim.db", false)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val prefEdit = preferences.edit()


        // Without extras, or with "key" false, the popup works in city mode.
        var cityOrCountry = false
        val extras = intent.extras
        if (extras != null) {
            cityOrCountry = extras.getBoolean("key")
        }
        db.createDatabase()

        setContentView(R.layout.select_city_popup)

        val cityList = findViewById<ListView>(R.id.SelectCityList)
        val adapter: ListAdapter
        if (cityOrCountry) {
            adapter = SearchCountryAdapter(this, db.getCountry())
        } else {
            // 113 is the fallback country id used when no country has been stored yet.
            val id = preferences.getInt("currentCountryId", 113)
            adapter = SearchCityAdapter(this, db.getCityByCountryId(id))
        }
        cityList.adapter = adapter

        cityList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (cityOrCountry) {
                    // The row's view tag carries the stored id, and the cast assumes the adapters
                    // tag each row with an Int.
                    prefEdit.putInt("currentCountryId", view.tag as Int)
                    val observer = MyObserver()
                    observer.deleteObservers()
                    observer.addObserver(MainActivity.newInstance())
                    observer.notifyObservers("countryChanged")
                } else {
                    prefEdit.putInt("currentCityId", view.tag as Int)
                }
                // Both branches only queue edits on the shared editor; apply commits them before
                // finish closes the popup.
                prefEdit.apply()
                finish()
            }
        }

        val searchInput = findViewById<EditText>(R.id.SelectCityInput)
        searchInput.setTextColor(Color.BLACK)


        searchInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                // The casts rely on onCreate having picked the adapter by this same flag, so the
                // mode and the adapter type always match.
                if (cityOrCountry) {
                    (cityList.adapter as SearchCountryAdapter).filter.filter(cs)
                } else {
                    (cityList.adapter as SearchCityAdapter).filter.filter(cs)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }
}
