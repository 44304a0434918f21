/*
 * A seek bar for a line count from 1 to SHOW_ALL_LINES, defaulting to 5, where the top value hides
 * the numeric readout. The readout flag is set from the stored value when it loads, and again on
 * each change once the view is bound.
 */
package de.renbebex.clipboardactions.ui.preferences

import android.content.Context
import android.util.AttributeSet

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.preference.SeekBarPreference

import de.renbebex.clipboardactions.R

class VisibleLinesPreferences(context: Context, attrs: AttributeSet) : SeekBarPreference(context, attrs) {

    init {
        setDefaultValue(5)
        min = 1
        max = SHOW_ALL_LINES
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Each bind replaces any listener already set. Returning true lets the change be saved;
        // for example, 29 keeps the number shown and 30 hides it.
        onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue -> showSeekBarValue = (newValue as Int) < SHOW_ALL_LINES
            true }

    }

    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        showSeekBarValue = value < SHOW_ALL_LINES
    }

    companion object {
        val SHOW_ALL_LINES = 30
    }
}
