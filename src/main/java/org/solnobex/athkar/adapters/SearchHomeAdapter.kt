/*
 * Supplies wird suggestions for a text field that autocompletes, showing each wsub in the
 * platform's select_dialog_item row. The filter scans tmpWirds, a full copy taken at construction,
 * for entries whose wsub contains the typed text, matching case exactly. It puts the matches in a
 * fresh list and hands that list out. publishResults swaps the matches into the adapter's list
 * with clear and add. A chosen suggestion is written back to the text field as its wsub.
 */
package org.solnobex.athkar.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import org.solnobex.athkar.models.Wird

class SearchHomeAdapter(
        val mContext: Context,
        val data: ArrayList<Wird>) :  ArrayAdapter<Wird>(mContext,android.R.layout.select_dialog_item, data) {

    val tmpWirds: ArrayList<Wird> = ArrayList(data)
    /**
     * Starts as a full copy but is emptied at the start of every search, so it only ever holds the
     * latest matches.
     */
    val suggestions: ArrayList<Wird> = ArrayList(data)

    override fun getView(pos: Int, view: View?, parent: ViewGroup): View {
        val wird = data[pos]
        var convertView = view
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.select_dialog_item, null)
        }
        // The tag holds the wsubId, so the row for the picked suggestion carries its id.
        convertView!!.setTag(wird.wsubId)
        (convertView as TextView).text = wird.wsub

        return convertView
    }

    override fun getFilter(): Filter {
        return myFilter
    }

    private val myFilter: Filter = object : Filter() {
        // This decides what goes into the text field when a suggestion is chosen: the wird's wsub,
        // not its toString().
        override fun convertResultToString(resultValue: Any): CharSequence {
            return (resultValue as Wird).wsub
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            if (constraint != null) {
                suggestions.clear()
                for (w in tmpWirds) {
                    // contains matches case exactly, so "Morning" finds a wsub containing
                    // "Morning" but not one containing "morning".
                    if (w.wsub.contains(constraint)) {
                        suggestions.add(w)
                    }
                }
                val filterResults = FilterResults()
                // suggestions is one shared list, cleared and refilled on every search, so a copy
                // is handed out as the result for publishResults to read on the UI thread.
                filterResults.values = ArrayList(suggestions)
                filterResults.count = suggestions.size
                return filterResults
            } else {
                // An empty result has count 0, so a null constraint leaves the shown suggestions
                // as they were.
                return FilterResults()
            }
        }

        override fun publishResults(constraint: CharSequence?, resultValue: FilterResults?) {
            // With no matches nothing is cleared, so the list keeps showing the previous search's
            // suggestions.
            if (resultValue != null && resultValue.count > 0) {
                val filterList = resultValue.values as ArrayList<Wird>
                // clear and add change the list handed to ArrayAdapter, which is data, so getView
                // reads the new matches.
                clear()
                for (wird in filterList) {
                    add(wird)
                    notifyDataSetChanged()
                }
            }
        }
    }

}
