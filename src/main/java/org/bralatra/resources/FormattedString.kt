/*
 * Formats a string resource with params when resolved, resolving any ContextString params to text
 * first.
 */
package org.bralatra.resources

import android.content.Context

class FormattedString(
    private val formatPattern: Int,
    private vararg val params: Any
) : ContextString() {

    override fun resolve(context: Context): CharSequence {
        // Nested strings become text before they reach getString.
        val resolvedParams = context.resolveCharSequence().let { mapper -> params.map { mapper(it) } }
        return context.getString(formatPattern, *resolvedParams.toTypedArray())
    }
}
