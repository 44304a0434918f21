/*
 * Pairs a preference key with a title that is resolved through a Context.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context

interface PreferenceDescription {
    fun getTitle(context: Context): String

    val key: String
}
