/*
 * Offers the entries of DefineSources.PreferenceKeys as the choices of a titled list preference,
 * using each PreferenceDescription's title as the label and its key as the stored value.
 */
package de.renbebex.clipboardactions.ui.preferences

import android.content.Context
import android.util.AttributeSet

import de.renbebex.clipboardactions.cliphandler.DefineSources
import de.renbebex.clipboardactions.cliphandler.PreferenceDescription

class ChooseDefineSourcePreference(context: Context, attrs: AttributeSet) : ChoosePreferenceTitlePreference(context, attrs) {

    override val enum: Array<PreferenceDescription>
        get() = DefineSources.PreferenceKeys.values() as Array<PreferenceDescription>
}
