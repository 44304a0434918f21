/*
 * Builds the define-word view for the activity UI from the theme's define layout. The action's
 * readable word representation is rendered as HTML into the word text view, and tapping that text
 * sends the action's pending intent through ActivityUtils.
 */
package de.renbebex.clipboardactions.ui.activity

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.DefineWordHandler
import de.renbebex.clipboardactions.ui.AbstractViewFactory
import de.renbebex.clipboardactions.ui.Theme

internal class ActivityViewFactory(theme: Theme, context: Context) : AbstractViewFactory<View>(theme, context) {

    override fun createRemoteView(defineWordAction: DefineWordHandler.DefineWordAction, context: Context, theme: Theme): View {
        val view = LayoutInflater.from(context)
                .inflate(theme.defineLayout, null)
        val wordRepresentation = createReadableWordRepresentation(defineWordAction)

        val textView = view.findViewById<TextView>(R.id.notification_word)
        textView.text = Html.fromHtml(wordRepresentation)

        val pendingIntent = defineWordAction.action
        textView.setOnClickListener(ActivityUtils.onPendingIntentClick(pendingIntent))

        return view
    }
}
