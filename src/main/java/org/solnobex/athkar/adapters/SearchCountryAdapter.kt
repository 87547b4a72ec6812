/*
 * Shows countries in a searchable list, in the same row layout as the city search. data holds the
 * rows on screen, and tmp keeps every country from construction. The filter keeps the countries
 * whose name contains the typed text, ignoring case. publishResults copies those matches into data
 * and refreshes the view. Each row's tag carries the country id for click handling.
 */
package org.solnobex.athkar.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import org.solnobex.athkar.R
import org.solnobex.athkar.models.CountryCity

class SearchCountryAdapter (
        val mContext: Context,
        val data : ArrayList<CountryCity>) :  BaseAdapter(), Filterable {

    /**
     * Separate from data, so filtering always has the full country list to search, whatever data
     * holds now.
     */
    val tmp: ArrayList<CountryCity> = ArrayList(data)

    private val myFilter = object : Filter() {
        // Called on the UI thread with the results from performFiltering, and it is the only place
        // data is changed.
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            data.clear()
            data.addAll(results.values as ArrayList<CountryCity>)
            notifyDataSetChanged()
        }

        // Searches tmp on every call, so each search starts from all countries rather than the
        // last result. It runs on the filter's own thread, so data is left to publishResults.
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filteredResults: FilterResults = FilterResults()

            val filterList: ArrayList<CountryCity> = ArrayList()

            for (country in tmp) {
                // Lowercasing both strings makes "ger" match "Germany" and "Algeria" alike,
                // through "germany" and "algeria".
                val text = country.country.toLowerCase()
                if (text.contains(constraint.toString().toLowerCase())) {
                    filterList.add(country)
                }
            }

            filteredResults.values = filterList
            filteredResults.count = filterList.size
            return filteredResults
        }
    }

    override fun getView(pos : Int, view: View?, parent: ViewGroup?): View {

        val country = data[pos]
        var convertView = view
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_city_popup_item, null)
        }
        // The tag holds the country id, so the chosen country is known from the row without
        // looking its position up in data.
        convertView!!.setTag(country.id)
        (convertView as TextView).text = country.country
        return convertView
    }


    override  fun getItem(position: Int) :Any {
        return data.get(position)
    }


    override  fun getItemId(position : Int): Long {
        // Returns the country's id, so the id for a row stays the same after filtering moves it to
        // another position.
        return data.get(position).id.toLong()
    }

    override fun getCount(): Int{
        return data.size
    }

    override fun getFilter(): Filter {
        return myFilter
    }

}
