/*
 * Resolves to its elements joined by the separator, resolving nested ContextString elements with
 * the given context first.
 */
package org.bralatra.resources

import android.content.Context

class ConcatenatedString(
    private val elements: Array<CharSequence>,
    private val separator: CharSequence = ""
) : ContextString() {

    /**
     * Empty elements makes reduce throw; for example ["a", "b"] with separator "-" gives "a-b".
     */
    override fun resolve(context: Context): CharSequence =
        elements.map { if (it is ContextString) it.resolve(context).toString() else it.toString() }
            .reduce { acc, s -> "$acc$separator$s" }
}
