/*
 * Turns the phone number found by PhoneNumberHandler into a wa.me chat link opened in a viewer.
 * The number is normalised to E.164 with libphonenumber. For numbers without a country code, the
 * region is the network's country, or the default locale's country when the network gives none.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import de.renbebex.clipboardactions.R

import java.util.Locale

class WhatsappLinkHandler : MultiRegexpTextHandler(PhoneNumberHandler()) {

    override val contentTag: ContentTag
        get() = ContentTag.WHATSAPP

    override fun handleGroups(groups: Array<Array<String>?>, context: Context): Action {
        // Takes the first entry of the first group array; a null array or entry gives NoAction.
        val phoneNumber = groups[0]?.get(0)
        if (phoneNumber != null) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val countryCode = telephonyManager?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country

            val phoneUtil = PhoneNumberUtil.getInstance()
            val formattedNumber = try {
                // For example "030 1234567" with region "DE" formats as "+49301234567".
                val phoneNumberInt = phoneUtil.parse(phoneNumber, countryCode.toUpperCase())
                phoneUtil.format(phoneNumberInt, PhoneNumberUtil.PhoneNumberFormat.E164)
            } catch (_: NumberParseException) {
                // Text that libphonenumber can't parse is kept as written, minus its spaces.
                phoneNumber.replace(" ", "")
            }
            // Uri.encode turns the leading '+' into %2B. The resulting link is also what the
            // action shows as its clip text.
            val url = "https://wa.me/" + Uri.encode(formattedNumber)
            val whatsAppIntent = Intent(Intent.ACTION_VIEW)
            whatsAppIntent.data = Uri.parse(url)

            val title = context.getString(R.string.action_chat_with_whatsapp)
            return ClipAction(
                intent = whatsAppIntent,
                actionIcon = R.drawable.ic_whatsapp_white_24dp,
                clipText = url,
                actionTitle = title,
                actionType = ClipAction.ActionType.SPECIFIC
            )

        }

        return NoAction
    }
}
