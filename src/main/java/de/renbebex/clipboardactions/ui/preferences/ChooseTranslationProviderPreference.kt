/*
 * Offers each TranslateTextClipHandler.TranslationProvider as a choice of a titled list
 * preference, with provider titles as labels and their keys as stored values.
 */
package de.renbebex.clipboardactions.ui.preferences

import android.content.Context
import android.util.AttributeSet

import de.renbebex.clipboardactions.cliphandler.PreferenceDescription
import de.renbebex.clipboardactions.cliphandler.TranslateTextClipHandler

class ChooseTranslationProviderPreference(
    context: Context,
    attrs: AttributeSet
) : ChoosePreferenceTitlePreference(context, attrs) {

    override val enum: Array<PreferenceDescription>
        get() = TranslateTextClipHandler.TranslationProvider.values() as Array<PreferenceDescription>
}
