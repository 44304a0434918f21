/*
 * Runs several regex handlers over the same text and passes all their match lists to one subclass
 * decision. Only the pattern search of each member handler is used here; their own handleGroups is
 * never called.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.Context

abstract class MultiRegexpTextHandler(private vararg val handlers: RegexpTextHandler) :
        TextClipHandler() {

    override fun handleString(trimmedText: String, context: Context): Action {

        // handlers without any match contribute a null entry
        val result = handlers.map {
            it.createGroups(trimmedText).takeIf { it.isNotEmpty() }?.toTypedArray()
        }
                .toTypedArray()

        return if (result.all { it == null }) {
            NoAction
        } else {
            handleGroups(result, context)
        }
    }

    /**
     * groups has one slot per handler, in constructor order, so index i belongs to the i-th
     * handler. A slot is null when that handler matched nothing, and at least one slot is
     * non-null.
     */
    abstract fun handleGroups(groups: Array<Array<String>?>, context: Context): Action
}
