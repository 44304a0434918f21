/*
 * Builds a "new contact" action from the phone numbers and email addresses found in the clip. It
 * fills an insert-or-edit contact intent with up to three of each and lists them in the action
 * text.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract

import de.renbebex.clipboardactions.R

class CreateContactHandler : MultiRegexpTextHandler(PhoneNumberHandler(), EmailHandler()) {

    override val contentTag: ContentTag = ContentTag.CONTACT

    /**
     * These four lists are parallel. Index i pairs a value key with its type key, and the size of
     * three caps how many numbers or addresses are used.
     */
    private val phoneTypes = arrayListOf(
            "phone_type", "secondary_phone_type", "tertiary_phone_type")

    private val phones = arrayListOf(
            "phone", "secondary_phone", "tertiary_phone")

    private val emailTypes = arrayListOf(
            "email_type", "secondary_email_type", "tertiary_email_type")

    private val emails = arrayListOf(
            "email", "secondary_email", "tertiary_email")

    public override fun handleGroups(groups: Array<Array<String>?>, context: Context): Action {
        val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
        intent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
        var description = ""

        var i = 0
        // The code treats groups[0] as phone numbers and groups[1] as emails. A null array adds
        // nothing to the intent or to the text.
        groups[0]?.forEach {
            // Only the first three entries are used. With four numbers, the fourth reaches neither
            // the intent nor the description.
            if (i < phones.size) {
                description += "$it "
                intent.putExtra(phones[i], it)
                intent.putExtra(phoneTypes[i], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
            }
            i++
        }

        // The counter is reset so emails fill their own slots from the first key again.
        i = 0
        groups[1]?.forEach {
            if (i < emails.size) {
                description += "$it "
                intent.putExtra(emails[i], it)
                intent.putExtra(emailTypes[i], ContactsContract.CommonDataKinds.Email.TYPE_HOME)
            }
            i++
        }

        val label = context.getString(R.string.action_new_contact)
        return ClipAction(
                actionTitle = label,
                clipText = description,
                intent = intent,
                actionType = ClipAction.ActionType.SPECIFIC,
                executionType = ExecutionType.ACTIVITY,
                actionIcon = R.drawable.ic_account_plus_white_24dp)
    }
}
