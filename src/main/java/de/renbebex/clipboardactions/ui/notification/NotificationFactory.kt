/*
 * Base for notification factories: it holds the context and preferences for subclasses and builds
 * one ClipHandlerFactory from them, through which getClipActions turns clip data into the list of
 * offered actions.
 */
package de.renbebex.clipboardactions.ui.notification

import android.content.ClipData
import android.content.Context

import de.renbebex.clipboardactions.cliphandler.AutoTagAction
import de.renbebex.clipboardactions.cliphandler.ClipHandlerFactory
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper

abstract class NotificationFactory(protected val context: Context, protected val preferenceHelper: PreferenceHelper) {

    private val m_clipHandlerFactory = ClipHandlerFactory(preferenceHelper, context)

    protected fun getClipActions(data: ClipData): List<AutoTagAction> {
        return m_clipHandlerFactory.getClipActions(data)
    }
}
