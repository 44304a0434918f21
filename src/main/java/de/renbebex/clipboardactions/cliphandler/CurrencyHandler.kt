/*
 * Recognises amounts written with a currency symbol or an uppercase code, and offers a web search
 * that converts the first amount into the configured destination currency.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.net.Uri

import de.renbebex.clipboardactions.R

import java.util.Locale

/**
 * The regex accepts symbol-or-code before or after a number, as in "EUR 12,50" or "20$". The match
 * must start at the beginning of the text, after whitespace, after ":,." or after a control
 * character.
 */
open class CurrencyHandler(private val m_destinationCurrency: String) :
        RegexpTextHandler(
                "(?<=^|[\\s:,\\.\\p{Cntrl}])((?:\\p{Sc}|[A-Z]{2,3}) *(?:\\d+(?:[\\.,]\\d+)?)" +
                        "|(?:\\d+(?:[\\.,]\\d+)?) *(?:\\p{Sc}|[A-Z]{2,3}))") {

    override val contentTag: ContentTag = ContentTag.CURRENCY

    public override fun handleGroups(groups: Array<String>, context: Context): Action {
        val intent = Intent(Intent.ACTION_VIEW)
        // With "20$" and destination "EUR", the query becomes "20$+in+EUR".
        intent.data = Uri.parse(String.format(
                Locale.US,
                "https://google.com/search?q=%s+in+%s",
                groups[0],
                m_destinationCurrency
        ))
        val title = context.getString(R.string.action_currency)
        val description = String.format(
                Locale.US,
                context.getString(R.string.currency_description_for_to),
                groups[0],
                m_destinationCurrency
        )
        return ClipAction(
                null,
                actionTitle = title,
                intent = intent,
                clipText = description,
                actionType = ClipAction.ActionType.SPECIFIC,
                actionIcon = R.drawable.ic_attach_money_white_24dp)
    }
}
