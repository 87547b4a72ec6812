/*
 * Shows a list of Wird records as grid cells, each with its wsub text and a star icon. Tapping a
 * star marks that record's category as a favourite through DataBaseManager and refreshes the
 * favourites list adapter, which it finds in the grid's grandparent layout. It then removes the
 * tapped record from this adapter's own list. updateValues reloads the list from getAll, which by
 * default leaves out bookmarked categories, so favourites stay out of the grid.
 */
package org.solnobex.athkar.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.solnobex.athkar.R
import org.solnobex.athkar.database.DataBaseManager
import org.solnobex.athkar.models.ExpandableHeightListView
import org.solnobex.athkar.models.Wird

/**
 * Custom gridview adapter
 */
class WirdGridViewAdapters(private val mContext: Context, val data: ArrayList<Wird>) : BaseAdapter() {

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return -1
    }

    override fun getCount(): Int {
        return this.data.size
    }

    override fun getView(position: Int, mView: View?, parent: ViewGroup): View {
        // Reuses the recycled cell when there is one and inflates a new layout only when none is
        // passed in.
        var mView = mView
        val item = this.data[position]
        if (mView == null) {
            mView = LayoutInflater.from(this.mContext).inflate(R.layout.gridview_item, null)
        }
        val item_text = mView!!.findViewById<TextView>(R.id.gridViewItemText)
        val item_star = mView.findViewById<ImageView>(R.id.gridViewItemStar)
        val item_layout = mView.findViewById<LinearLayout>(R.id.gridViewItemLayout)

        var params: ViewGroup.LayoutParams = item_layout.layoutParams
        // Forces a fixed 120dp cell height in pixels; on a screen density of 2.0 this is 240 px.
        params.height = getPixelsFromDPs(this.mContext, 120)
        item_layout.layoutParams = params
        item_text!!.text = item.wsub
        // The star's tag carries wsubId so the click handler can read the category id from the
        // clicked view.
        item_star!!.tag = item.wsubId
        mView.tag = item.wsubId

        item_star.setOnClickListener { v: View ->
            val dbManager = DataBaseManager(this.mContext, "hisnalmuslim.db", true).createDatabase()
            dbManager.addFav(v.tag.toString())
            // Expects the grid's parent's parent to be a LinearLayout that holds
            // homePageFavListView with a FavListViewAdapter; any other layout makes this cast
            // throw.
            val x = parent.parent
            val lv = (x as LinearLayout).findViewById<ExpandableHeightListView>(R.id.homePageFavListView)
            (lv?.adapter as FavListViewAdapter).updateValues()
            // Uses the position captured when this cell was bound.
            this.data.removeAt(position)
            this.notifyDataSetChanged()
            this.notifyDataSetInvalidated()
        }
        return mView
    }

    private fun getPixelsFromDPs(activity: Context, dps: Int): Int {
        val r = activity.resources
        // applyDimension multiplies dps by the display density, and toInt truncates any fraction.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps.toFloat(), r.displayMetrics).toInt()
        return px
    }

    fun updateValues() {
        this.data.clear()
        // Uses a new read-only manager because getAll closes the database after one query.
        val dbManager = DataBaseManager(mContext, "hisnalmuslim.db").createDatabase()
        val newData = dbManager.getAll()
        this.data.addAll(newData)
        this.notifyDataSetChanged()
    }
}
