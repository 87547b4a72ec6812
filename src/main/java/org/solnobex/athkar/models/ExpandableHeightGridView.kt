/*
 * A GridView that, while isExpanded is true, measures its height against an AT_MOST limit. That
 * limit is the largest size a MeasureSpec can hold, so the grid takes the full height of its
 * content instead of scrolling.
 */
package org.solnobex.athkar.models

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

class ExpandableHeightGridView : GridView {
    var isExpanded = true

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isExpanded) {
            // MEASURED_SIZE_MASK is the largest size value a MeasureSpec can carry.
            val expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, expandSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
