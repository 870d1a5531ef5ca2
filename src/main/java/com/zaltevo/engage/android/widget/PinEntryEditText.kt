package com.zaltevo.engage.android.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.zaltevo.engage.android.R

/**
 * The code field of the Enter code screen. isError(true) marks the field (activated state) and
 * turns its text and hint to the error colour until isError(false).
 */
class PinEntryEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val normalTextColors = textColors
    private val normalHintTextColors = hintTextColors

    fun isError(error: Boolean) {
        isActivated = error
        if (error) {
            val errorColor = ContextCompat.getColor(context, R.color.error)
            setTextColor(errorColor)
            setHintTextColor(errorColor)
        } else {
            setTextColor(normalTextColors)
            setHintTextColor(normalHintTextColors)
        }
    }
}
