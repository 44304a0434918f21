/*
 * Finds natural-language dates in clip text with PrettyTimeParser and offers to create a calendar
 * event. Only the first parsed date group is used. It is rejected when its position lies inside a
 * URL or IBAN match, so numbers in those are not taken as dates. The title shows the start as a
 * relative time, and the intent carries the full text as the description.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract

import de.renbebex.clipboardactions.R

import java.util.Date
import java.util.Locale

import org.ocpsoft.prettytime.PrettyTime
import org.ocpsoft.prettytime.nlp.PrettyTimeParser
import org.ocpsoft.prettytime.nlp.parse.DateGroup

class DateClipHandler : TextClipHandler() {

    override val contentTag: ContentTag = ContentTag.DATE

    private val urlHandler = UrlHandler()

    private val ibanHandler = IbanHandler()

    public override fun handleString(input: String, context: Context): Action {
        val result = PrettyTimeParser().parseSyntax(input)

        if (result.isEmpty() || result[0].dates.isEmpty()) {
            return NoAction
        }

        val group = result[0]

        // The order does not matter. Either overlap discards the date.
        if (inConflictWithOtherHandler(input, group, urlHandler) ||
                inConflictWithOtherHandler(input, group, ibanHandler)) {
            return NoAction
        }

        val startDate = group.dates[0]
        var endDate: Date? = null
        // A second parsed date becomes the end time. Any further dates are ignored.
        if (group.dates.size > 1) {
            endDate = group.dates[1]
        }

        val intent = createCalendarIntent(input, startDate, endDate)
        val title = PrettyTime(Locale.getDefault()).format(startDate)
        return ClipAction(
                null,
                actionTitle = title,
                intent = intent,
                clipText = group.text,
                actionType = ClipAction.ActionType.SPECIFIC,
                actionIcon = R.drawable.ic_event_white_24dp)
    }

    fun createCalendarIntent(input: String, startDate: Date, endDate: Date?): Intent {
        // Text up to the first newline, "!" or "?" becomes the event title. For "Lunch tomorrow!
        // Bring cake", the title is "Lunch tomorrow".
        val firstParagraph = input
                .split(Regex("[\n!?]"))
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

        // The list is empty only when the text consists solely of separators and every piece is
        // dropped.
        val title = if (firstParagraph.isNotEmpty()) {
            firstParagraph[0]
        } else {
            input.substring(0, Math.min(50, input.length - 1))
        }

        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(CalendarContract.Events.TITLE, title)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, input)
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.time)
        // An end time is sent only when it is strictly after the start.
        if (endDate != null && startDate.before(endDate)) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.time)
        }
        return intent
    }

    private fun inConflictWithOtherHandler(input: String, dateGroup: DateGroup,
                                           handler: RegexpTextHandler): Boolean {
        // Each match is looked up from where the previous one was found, so the matches are
        // located in order.
        var lastEndIndex = 0
        val position = dateGroup.position
        return handler
                .createGroups(input)
                .any { text ->
                    lastEndIndex = input.indexOf(text, lastEndIndex)
                    // The range is inclusive. A match at 4 with length 10 covers 4..14, so a date
                    // at 14 still conflicts.
                    position in lastEndIndex..lastEndIndex + text.length
                }
    }
}
