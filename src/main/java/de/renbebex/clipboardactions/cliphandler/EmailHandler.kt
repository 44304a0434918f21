package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renbebex.clipboardactions.R

import java.util.regex.Pattern

/**
 * Offers to write to the first e-mail address in the text. Every address is a whole match, which
 * CreateContactHandler puts into the new contact.
 */
class EmailHandler : RegexpTextHandler(REGEXP_EMAIL, Pattern.CASE_INSENSITIVE) {
    // Getter instead of a field: instances are created while ContentTag itself is being initialized
    override val contentTag: ContentTag
        get() = ContentTag.EMAIL

    override fun handleGroups(groups: Array<String>, context: Context): Action {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", groups[0], null))
        return ClipAction(ContentTag.EMAIL,
                intent,
                actionIcon = R.drawable.ic_email_white_24dp,
                actionTitle = context.getString(R.string.action_email),
                clipText = groups[0],
                actionType = ClipAction.ActionType.SPECIFIC)
    }

    companion object {
        private const val REGEXP_EMAIL = "[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}"
    }
}
