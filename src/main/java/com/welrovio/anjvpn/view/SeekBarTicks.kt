/*
 * A SeekBar that paints evenly spaced vertical tick marks at each interior step under the normal
 * track and thumb. The tick paint is built once in init. onDraw draws the ticks first and then
 * lets the superclass draw, so the track and thumb cover the ticks wherever they overlap.
 */
package com.welrovio.anjvpn.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

class SeekBarTicks(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {
    /**
     * Ticks span 60% of the padded height and are centred. For example, a padded height of 50
     * gives a margin of (50 - 30) / 2 = 10, so each tick runs from 10 to 40 below the top padding.
     */
    private val tickHeightRatio = 0.6f
    private lateinit var mTickPaint: Paint

    init {
        mTickPaint = Paint()
        mTickPaint.color = context.resources.getColor(android.R.color.black, context.theme)

        val array = context.obtainStyledAttributes(
            attrs,
            intArrayOf(android.R.attr.secondaryProgress),
            android.R.attr.seekBarStyle, 0
        )
        array.recycle()
    }

    // Draws a vertical tick at every step between the two ends of the bar.
    private fun drawTicks(canvas: Canvas) {
        val width = width - paddingLeft - paddingRight
        val height = height - paddingBottom - paddingTop
        val barHeight = height.toFloat()
        val barOffset = ((barHeight - (tickHeightRatio * barHeight)) / 2).toInt()
        // This is integer division. With width 305 and max 10 the gap is 30, so the last tick
        // lands at 270 and not at 274.5.
        val spaceBetweenTicks = width / max
        // Both ends of the bar are skipped, so max 10 gives nine ticks, at i = 1..9.
        for (i in 1 until max) {
            val x = paddingLeft + (spaceBetweenTicks * i).toFloat()
            val startY = paddingTop + barOffset.toFloat()
            // The view's full height is read through this.height because the local height already
            // has the padding removed.
            val endY = this.height - paddingBottom - barOffset.toFloat()
            canvas.drawLine(x, startY, x, endY, mTickPaint)
        }
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        drawTicks(canvas)
        super.onDraw(canvas)
    }
}
