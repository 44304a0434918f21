/*
 * Builds the notification row view for one clip action: each row inflates the theme's action
 * layout, shows the action's icon and title, and fires the action's PendingIntent when the row
 * button is tapped. The two overrides of the ActionViewBuilder hooks differ only in the circle
 * drawable behind the icon and in text colour, and both go through one shared helper.
 */
package de.renbebex.clipboardactions.ui.notification

import android.content.Context
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.ClipAction
import de.renbebex.clipboardactions.ui.ActionViewBuilder
import de.renbebex.clipboardactions.utils.UiUtils

class NotificationActionViewBuilder(theme: NotificationTheme, context: Context) :
        ActionViewBuilder<RemoteViews, NotificationActionViewBuilder>(theme, NotificationViewFactory(theme, context), context) {


    /**
     * Only the MATERIAL theme tints the text of specific actions; other themes pass 0, which the
     * helper treats as keeping the layout's own colour.
     */
    override fun createSpecificAction(action: ClipAction): RemoteViews {
        return createAction(action, R.drawable.circle_primary, if (theme == NotificationTheme.MATERIAL) R.color.primary_action else 0)
    }

    override fun createGenericAction(action: ClipAction): RemoteViews {
        return createAction(action, R.drawable.circle_secondary, 0)
    }

    private fun createAction(action: ClipAction, backgroundRes: Int, textColorRes: Int): RemoteViews {
        val views = RemoteViews(context.packageName, theme.actionLayout)

        setIcon(action, views, R.id.iconTag2)

        // The DARK theme keeps its layout's icon background, so the circle drawable is applied
        // only for SYSTEM and MATERIAL.
        if (theme != NotificationTheme.DARK) {
            views.setInt(R.id.iconTag2, "setBackgroundResource", backgroundRes)
        }

        views.setContentDescription(R.id.iconTag2, action.actionTitle)
        views.setTextViewText(R.id.notification_action_text, action.actionTitle)

        val intent = action.actionIntent(context)
        views.setOnClickPendingIntent(R.id.notification_action_button, intent)
        // A zero id stands for no tint here; passing 0 to ContextCompat.getColor would fail with a
        // resource lookup error.
        if (textColorRes != 0) {
            views.setTextColor(R.id.notification_action_text, ContextCompat.getColor(context, textColorRes))
        }
        return views
    }

    private fun setIcon(action: ClipAction, views: RemoteViews, viewId: Int) {
        val actionDrawableIcon = action.actionDrawableIcon

        if (actionDrawableIcon != null) {
            views.setImageViewBitmap(viewId, UiUtils.toBitmap(actionDrawableIcon))
        } else {
            views.setImageViewResource(viewId, action.actionIcon)
        }

    }


}
