/*
 * Turns clipboard data into an Action. Subclasses handle the clip's first item, and the base class
 * then adds handler-specific execution details.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.ClipData
import android.content.Context

import de.renbebex.clipboardactions.persistence.ContentClipData

abstract class ClipHandler {

    abstract val contentTag: ContentTag?

    fun createAction(data: ClipData, context: Context): Action {
        // Only the first item is inspected; ClipData.getItemAt throws if the clip has no items.
        val itemAt = data.getItemAt(0)
        val action = handle(itemAt, context)
        if (action is ClipAction) {
            val uri = if (data is ContentClipData) data.contentUri else null
            // The handler's own class replaces the ClipAction default as execution target; the URI
            // is set only for ContentClipData.
            return action.copy(executionClass = this.javaClass, contentTag = contentTag, contentUri = uri)
        } else return action
    }

    protected abstract fun handle(item: ClipData.Item, context: Context): Action

}
