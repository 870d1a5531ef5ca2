/*
 * Turns given substrings of a TextView's current text into tappable links, each calling the
 * listener paired with it.
 */
package com.zaltevo.engage.android.services

import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannableString = SpannableString(this.text)
    for (link in links) {
        val clickableSpan =
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Collapsing the selection to 0 and redrawing clears the highlight left on the
                    // tapped link before the paired listener runs.
                    Selection.setSelection(
                        (view as TextView).text as Spannable,
                        0,
                    )
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
        // Only the first occurrence gets the span, so each link string must already appear in the
        // text set on the view.
        val startIndexOfLink = this.text.toString().indexOf(link.first)
        spannableString.setSpan(
            clickableSpan,
            startIndexOfLink,
            startIndexOfLink + link.first.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }
    // Without LinkMovementMethod, the ClickableSpans receive no taps.
    this.movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}
