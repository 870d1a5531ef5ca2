package com.zaltevo.engage.android.services

import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zaltevo.engage.android.R
import com.google.android.material.snackbar.Snackbar

/**
 * Shows error Snackbars on a view with the error background colour, either as a timed message or
 * as an indefinite one with an action button.
 */
object Snacks {
    fun showErrorSnack(
        v: View,
        @StringRes textRes: Int,
    ) {
        // Resolves the string resource and delegates to the String overload, so both overloads
        // share the same styling.
        showErrorSnack(v, v.context.getString(textRes))
    }

    fun showErrorSnack(
        v: View,
        text: String,
    ) {
        Snackbar.make(v, text, Snackbar.LENGTH_LONG).apply {
            this.view.setBackgroundColor(ContextCompat.getColor(v.context, R.color.error))
            this.show()
        }
    }

    fun showErrorSnackWithListener(
        v: View,
        @StringRes textRes: Int,
        @StringRes buttonRes: Int,
        listener: () -> Unit,
    ) {
        // LENGTH_INDEFINITE keeps the bar up until its action is tapped or it is dismissed, so
        // listener is the caller's only hook for the user's response.
        Snackbar.make(v, textRes, Snackbar.LENGTH_INDEFINITE).apply {
            this.view.setBackgroundColor(ContextCompat.getColor(v.context, R.color.error))
            this.setActionTextColor(ContextCompat.getColor(v.context, R.color.colorPrimaryDark))
            this.setAction(buttonRes) {
                listener()
            }
            this.show()
        }
    }
}
