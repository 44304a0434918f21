/*
 * Renders a definition entry for a word as notification RemoteViews, using the defineLayout of the
 * theme passed to the method rather than the one given to the constructor.
 */
package de.renbebex.clipboardactions.ui.notification

import android.content.Context
import android.text.Html
import android.widget.RemoteViews

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.DefineWordHandler
import de.renbebex.clipboardactions.ui.AbstractViewFactory
import de.renbebex.clipboardactions.ui.Theme

class NotificationViewFactory(theme: NotificationTheme, context: Context) : AbstractViewFactory<RemoteViews>(theme, context) {

    override fun createRemoteView(defineWordAction: DefineWordHandler.DefineWordAction, context: Context, theme: Theme): RemoteViews {
        val views = RemoteViews(context.packageName, theme.defineLayout)

        val wordRepresentation = createReadableWordRepresentation(defineWordAction)
        // The readable representation is parsed as HTML into styled text before being set, and
        // tapping the word fires the definition action's PendingIntent.
        views.setTextViewText(R.id.notification_word, Html.fromHtml(wordRepresentation))
        views.setOnClickPendingIntent(R.id.notification_word, defineWordAction.action)
        return views
    }

}
