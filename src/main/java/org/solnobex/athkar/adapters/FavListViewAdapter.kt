/*
 * Lists the saved favourites, each row showing its wsub text and a star. Tapping the star deletes
 * that favourite from the database by its cid, drops the row, and makes the grid adapter found in
 * the surrounding layout reload. updateValues rebuilds the whole list from the database.
 */
package org.solnobex.athkar.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.solnobex.athkar.R
import org.solnobex.athkar.database.DataBaseManager
import org.solnobex.athkar.models.ExpandableHeightGridView
import org.solnobex.athkar.models.FavItem

class FavListViewAdapter (
        private val mContext: Context,
        private val data: java.util.ArrayList<FavItem> ) : ArrayAdapter<FavItem>(mContext, 0, data) {

    /**
     * This is the same list object passed to ArrayAdapter, so removing from it or refilling it
     * changes what the adapter counts and shows.
     */
    private var localData = data

    override fun getView(pos : Int, view : View?, parent: ViewGroup): View {

        // Check if an existing view is being reused, otherwise inflate the view
        var convertView : View? = view
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.fav_listview_item, parent, false)
        }
        val text = convertView!!.findViewById<TextView>(R.id.listViewItemText)
        val img = convertView.findViewById<ImageView>(R.id.listViewItemStar)
        text.text = localData[pos].wsub
        // The click handler reads the cid back from the star's tag to know which favourite row to
        // delete.
        img.tag = localData[pos].cid
        convertView.tag =  localData[pos].cid

        // A recycled row gets a new listener on each bind. That keeps pos matching the row now
        // shown, and notifyDataSetChanged rebinds the rows after a removal.
        img.setOnClickListener(object : View.OnClickListener {
            override fun  onClick(v : View) {
                val dbManager = DataBaseManager(mContext,"hisnalmuslim.db",true).createDatabase()
                dbManager.delFav(v.tag.toString())
                localData.removeAt(pos)
                notifyDataSetChanged()

                // The grid is looked up through the list's parent, so this depends on the list
                // sitting directly inside the LinearLayout that also holds homePageGrideView.
                var linL = (parent.getParent() as LinearLayout)
                var grid = linL.findViewById<ExpandableHeightGridView>(R.id.homePageGrideView)
                (grid?.adapter as WirdGridViewAdapters).updateValues()
            }
        })
        return convertView
    }

    /**
     * Replaces the contents of the shared list rather than the list itself, so the adapter keeps
     * pointing at the same data.
     */
    fun updateValues() {
        localData.clear()
        val dbManager = DataBaseManager(context,"hisnalmuslim.db",false).createDatabase()
        localData.addAll(dbManager.getFavAll())
        notifyDataSetChanged()
    }

}
