/*
 * Implemented by view models that want preference clicks forwarded from preference modules.
 */
package de.renbebex.clipboardactions.v2.modules.main

import androidx.preference.Preference

interface OnPreferenceClickListener {
    fun onPreferenceClick(preference: Preference): Boolean
}
