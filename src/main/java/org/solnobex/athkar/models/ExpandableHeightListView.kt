/*
 * A ListView that, while isExpanded is true, measures against a very large AT_MOST height, so it
 * grows to fit every row. When isExpanded is false, it uses the parent's height spec unchanged.
 */
package org.solnobex.athkar.models

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
* an expandable height listview
*/
class ExpandableHeightListView : ListView {
    var isExpanded = true

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isExpanded) {
            // Shifting right by 2 keeps the size small enough to fit in a MeasureSpec alongside
            // its mode bits.
            val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, expandSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
