/*
 * Draws an optional vector icon followed by one line of text, both sized relative to the view
 * height, with the pair centred horizontally. Layout happens inside onDraw whenever the width
 * differs from the cached one: it builds a TextDraw and sets the icon bounds, and later draws
 * reuse them. Property changes made after the first layout only take effect once the width
 * changes.
 */
package com.sytenia.glitter.live.wallpaper.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.sytenia.glitter.live.wallpaper.R
import com.sytenia.glitter.live.wallpaper.drawing.TextDraw

@Suppress("unused")
class IconWithText  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) : View(context, attrs, defStyleAttr) {


    /**
     * Cached size from the last layout. Zero means no layout has run yet, and onDraw then skips
     * drawing.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    private var iconDrawable : VectorDrawableCompat? = null
    private lateinit var textDraw : TextDraw

    @DrawableRes
    var iconRes = 0
    var text = ""

    /**
     * Icon height as a fraction of the view height.
     */
    var sizeIcon = 1f

    var showIcon = true
    var textColor = R.color.iconWithText

    /**
     * Text size as a fraction of the view height.
     */
    var textSize = 0.75f

    /**
     * Measured in view heights, so 0.4 on a 100 px tall view leaves 40 px.
     */
    var gap = 0.4f  // Khoang cach giua icon va text

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.IconWithText)
            // Attribute indices within R.styleable.IconWithText
            iconRes   = ta.getResourceId(1, iconRes)
            // When attrs are given, these defaults replace the field initializers, so textSize
            // becomes 0.26 rather than 0.75.
            sizeIcon  = ta.getFloat(3,         1f)
            textSize  = ta.getFloat(5,      0.26f)
            showIcon  = ta.getBoolean(2,    true)
            gap       = ta.getFloat(0,           0.4f)
            ta.getString(4)?.let {
                text = it
            }
            // The TypedArray must not be read after it is recycled.
            ta.recycle()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewWidth != width) {
            viewWidth  = width
            viewHeight = height
            if (showIcon) {
                iconDrawable = VectorDrawableCompat.create(context.resources, iconRes, null)!!
                val iconH = iconScaleHeight()
                // Keeps the drawable's aspect ratio: a 24x24 vector with iconH 60 gives iconW 60.
                val iconW = iconDrawable!!.intrinsicWidth * iconH / iconDrawable!!.intrinsicHeight
                val textSizeParam = textSize * viewHeight
                // The text is first created at x 0 because its measured width is needed before it
                // can be positioned.
                textDraw = TextDraw(context, arrayOf(text), textSizeParam, textColor, 0f, 0.5f * viewHeight, false)
                // Example: a 200x100 view with a square icon, sizeIcon 1 and text 60 wide gives
                // iconW 100 and gap 40, so totalW is 200. The icon then spans x 0..100 and the
                // text starts at 140.
                val totalW = textDraw.textWidth() + iconW + gap * viewHeight
                // Position icon
                val iconLeft = (0.5f * viewWidth - totalW*0.5f).toInt()
                val iconTop  = (0.5f * viewHeight - iconH*0.5f).toInt()
                val iconRight= (0.5f * viewWidth - totalW*0.5f + iconW).toInt()
                val iconBot  = (0.5f * viewHeight + iconH*0.5f).toInt()
                iconDrawable!!.setBounds(iconLeft, iconTop, iconRight, iconBot)
                // Position text
                textDraw.moveTo(0.5f * viewWidth - totalW*0.5f + iconW + gap * viewHeight, 0.5f * viewHeight)
            } else {
                val textSizeParam = textSize * viewHeight
                // Without an icon, the text is placed at the view centre using the shorter
                // TextDraw argument list.
                textDraw = TextDraw(context, arrayOf(text), textSizeParam, textColor, 0.5f * viewWidth, 0.5f * viewHeight)
            }
        }
        // If the width is still zero, textDraw has not been initialised, so nothing is drawn.
        if (viewWidth!=0) {
            textDraw.draw(canvas)
            if (showIcon) iconDrawable!!.draw(canvas)
        }
    }

    // Icon height in pixels
    private fun iconScaleHeight() = viewHeight * sizeIcon

}
