/*
 * Stand-in for the iOS-style switch widget (iosswitchview), which no registry here serves. A tap
 * toggles it, any change of isChecked calls the listener, and it draws its state as a green
 * (on) or grey (off) bar.
 */
package vn.luongvo.widget.iosswitchview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SwitchView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(switchView: SwitchView, isChecked: Boolean)
    }

    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var isChecked = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
            listener?.onCheckedChanged(this, value)
        }

    init {
        isClickable = true
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    override fun performClick(): Boolean {
        isChecked = !isChecked
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        paint.color = if (isChecked) Color.rgb(76, 175, 80) else Color.rgb(189, 189, 189)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(if (isChecked) width - radius else radius, radius, radius * 0.8f, paint)
    }
}
