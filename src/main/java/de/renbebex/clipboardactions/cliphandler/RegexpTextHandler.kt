/*
 * Base handler that searches text with one compiled pattern and hands every match to a subclass.
 * createGroups is public so that MultiRegexpTextHandler can reuse the search without triggering
 * handleGroups.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context

import java.util.regex.Pattern

abstract class RegexpTextHandler(pattern: String, flags: Int = 0) : TextClipHandler() {
    private val pattern: Pattern = Pattern.compile(pattern, flags)

    public override fun handleString(trimmedText: String, context: Context): Action {
        val searchResult = createGroups(trimmedText)
        return if (searchResult.isNotEmpty()) {
            handleGroups(searchResult.toTypedArray(), context)
        } else {
            NoAction
        }
    }

    /**
     * Collects each non-overlapping whole match, not capture groups, in text order. Returns an
     * empty list when there is none.
     */
    fun createGroups(text: String): List<String> {
        val matcher = pattern.matcher(text)
        return mutableListOf<String>()
                .apply { while (matcher.find()) this.add(matcher.group()) }
    }

    abstract fun handleGroups(groups: Array<String>, context: Context): Action
}
