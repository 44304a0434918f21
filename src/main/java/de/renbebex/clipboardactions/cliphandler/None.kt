/*
 * Singleton PreferenceDescription with a fixed key and a title from a string resource.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context

import de.renbebex.clipboardactions.R

object None : PreferenceDescription {
    override val key: String = ""

    override fun getTitle(context: Context): String = context.getString(R.string.value_none)
}
