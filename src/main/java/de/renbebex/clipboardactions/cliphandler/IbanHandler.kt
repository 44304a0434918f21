package de.renbebex.clipboardactions.cliphandler

import android.content.Context

/**
 * Two letters, two digits, four blocks of four digits with optional single spaces, then an
 * optional 1–2 digit tail. The lookahead rejects three or more further digits.
 */
class IbanHandler : RegexpTextHandler("\\b([A-Z]{2}[0-9]{2}(?:[ ]?[0-9]{4}){4}(?!(?:[ ]?[0-9]){3})(?:[ ]?[0-9]{1,2})?)\\b") {
    // Getter instead of a field: instances are created while ContentTag itself is being initialized
    override val contentTag: ContentTag
        get() = ContentTag.IBAN

    public override fun handleGroups(groups: Array<String>, context: Context): Action {
        if (groups.isEmpty()) {
            return NoAction
        }
        // Only tags the clip; no visible action.
        return OnlyTag(contentTag)
    }
}
