/*
 * Finds phone-number-like runs in clipboard text and offers to dial the first one found. The
 * inherited regex search collects the matches, and handleGroups puts groups[0] into a tel: URI for
 * ACTION_DIAL, which opens the dialer prefilled without placing the call.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renbebex.clipboardactions.R

import java.util.regex.Pattern

open class PhoneNumberHandler : RegexpTextHandler(REGEXP_PHONE_NUMBER, Pattern.CASE_INSENSITIVE) {

    override val contentTag: ContentTag = ContentTag.PHONE

    override fun handleGroups(groups: Array<String>, context: Context): Action {
        val intent = Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", groups[0], null))

        return ClipAction(ContentTag.PHONE,
                intent,
                actionIcon = R.drawable.ic_call_white_24dp,
                actionTitle = context.getString(R.string.action_call),
                clipText = groups[0],
                actionType = ClipAction.ActionType.SPECIFIC)
    }

    companion object {
        /**
         * The lookbehind needs the start of text, whitespace, a colon, comma, period or control
         * character before the number. An optional 00 or + and an optional area part follow, and
         * then at least six digits. For example, "+49 30 1234567" matches in full.
         */
        private const val REGEXP_PHONE_NUMBER =
                "(?<=^|[\\s:,\\.\\p{Cntrl}])((?:00|\\+)?(?:\\(?[0-9]+\\)? ?[\\/\\-\u2012\u2013\u2014\u2015]? ?)?(?:[0-9][ -]?){6,})"
    }
}
