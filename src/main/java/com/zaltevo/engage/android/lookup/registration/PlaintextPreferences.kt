/*
 * Open preferences base that supplies its parent with a preference service bound to a named file.
 */
package com.zaltevo.engage.android.lookup.registration

import android.content.Context

open class PlaintextPreferences(
    context: Context,
    preferenceName: String
) : AbstractPreferences() {
    override val service: PreferenceService = PreferenceService(context, preferenceName)
}
