/*
 * Offers the swipe actions marked configurable, plus None as the last choice, as the options of a
 * titled list preference.
 */
package de.renbebex.clipboardactions.ui.preferences

import android.content.Context
import android.util.AttributeSet

import de.renbebex.clipboardactions.cliphandler.None
import de.renbebex.clipboardactions.cliphandler.PreferenceDescription
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder

class ChooseSwipeActionPreference(context: Context, attrs: AttributeSet) : ChoosePreferenceTitlePreference(context, attrs) {

    /**
     * This array is built once per instance at construction, unlike the other subclasses' getters,
     * which call values() on each access. The filter keeps declaration order.
     */
    override val enum: Array<PreferenceDescription> =
        ClipboardItemViewHolder.SwipeAction.values().filter { it.isConfigurable }.toMutableList<PreferenceDescription>().also {
            it.add(None)
        }.toTypedArray()

}
