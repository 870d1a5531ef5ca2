/*
 * Maps category severities to colour resources and produces tinted icons. A category, a raw
 * severity or a localized category name all resolve to a severity, then to one of four colour
 * resources. getTintedDrawable renders a drawable resource to a bitmap and scales it to 70×70
 * pixels before tinting it. The tint goes on a mutated wrapper.
 */
package com.zaltevo.engage.android.lookup.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.zaltevo.engage.android.R

internal object DesignUtil {
    fun getCategorySeverityColor(context: Context, category: Category): ColorStateList? {
        return getCategorySeverityColor(context, category.severity)
    }

    fun getCategorySeverityColor(context: Context, severity: Int): ColorStateList? {
        return ContextCompat.getColorStateList(context, getColorSeverityColorRes(severity))
    }

    /**
     * A name that matches no category resolves to NONE, which has severity 2, so it gets the
     * low-severity colour.
     */
    fun getCategorySeverityColor(context: Context, categoryStr: String?): ColorStateList?{
        val category = Category.fromNameResString(context, categoryStr)
        return ContextCompat.getColorStateList(context, getColorSeverityColorRes(category.severity))
    }

    /**
     * mutate() gives the drawable its own state before the tint is set. SRC_ATOP colours only the
     * non-transparent pixels of the icon.
     */
    fun getTintedDrawable(context: Context, drawableRes: Int, colorRes: Int): Drawable {
        val bitmap = drawableToBitmap(ContextCompat.getDrawable(context, drawableRes))
        var drawable: Drawable = DrawableCompat.wrap(
            BitmapDrawable(
                context.resources,
                Bitmap.createScaledBitmap(bitmap, 70, 70, true)
            )
        )
        drawable = drawable.mutate()

        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes))
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP)

        return drawable
    }

    /**
     * The drawable must be non-null and have positive intrinsic width and height. Otherwise
     * createBitmap or the !! throws. An OutOfMemoryError is rethrown as a NullPointerException
     * carrying the error's text.
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap {
        try {
            val bitmap = Bitmap.createBitmap(
                drawable!!.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        } catch (error: OutOfMemoryError) {
            throw NullPointerException(error.toString())
        }
    }

    /**
     * Severity values outside 0–2, such as UNKNOWN's -1, get the unknown colour.
     */
    fun getColorSeverityColorRes(severity: Int): Int {
        return when (severity) {
            0 -> R.color.colorSeverityHigh
            1 -> R.color.colorSeverityMedium
            2 -> R.color.colorSeverityLow
            else -> R.color.colorSeverityUnknown
        }
    }
}
