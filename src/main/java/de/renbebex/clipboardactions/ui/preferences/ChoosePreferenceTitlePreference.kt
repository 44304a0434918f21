/*
 * Base for list preferences whose choices come from an array of PreferenceDescription and whose
 * title shows the chosen entry in brackets after the layout title. Subclasses supply only enum.
 * onAttached turns it into labels and keys and then writes the title, and each later setValue
 * rewrites the title the same way.
 */
package de.renbebex.clipboardactions.ui.preferences

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet

import androidx.preference.ListPreference

import de.renbebex.clipboardactions.cliphandler.PreferenceDescription

abstract class ChoosePreferenceTitlePreference : ListPreference {
    /**
     * This is the title as read at construction, before any suffix. Keeping it separate stops
     * repeated changes from stacking brackets, as in "Search [A] [B]".
     */
    private lateinit var originalTitle: CharSequence

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        originalTitle = title
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        originalTitle = title
    }

    private fun init(context: Context) {
        // Labels and keys keep enum order, so the label at index i belongs to the key at index i.
        val enumArray = enum.map { it.getTitle(context) to it.key }

        val entries = enumArray.map { it.first }
        val entryValues = enumArray.map { it.second }

        setEntryValues(entryValues.toTypedArray())
        setEntries(entries.toTypedArray())
    }

    override fun onAttached() {
        // The entries must be set before the title reads entry, which looks up the label for the
        // current value.
        init(context)
        title = "$originalTitle [$entry]"
        super.onAttached()
    }

    override fun setValue(value: String?) {
        super.setValue(value)
        title = "$originalTitle [$entry]"
    }

    internal abstract val enum: Array<PreferenceDescription>
}
