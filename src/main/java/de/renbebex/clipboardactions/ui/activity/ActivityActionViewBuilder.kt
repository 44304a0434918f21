/*
 * Builds the clickable action views of the activity UI. Each clip action becomes a view inflated
 * from the theme's action layout that shows the action's icon and title, and a click on it sends
 * the action's pending intent through ActivityUtils. Specific and generic actions differ only in
 * the circle drawable placed behind the icon. The view factory handed to the base class is an
 * ActivityViewFactory built for the same theme and context.
 */
package de.renbebex.clipboardactions.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.ClipAction
import de.renbebex.clipboardactions.ui.ActionViewBuilder
import de.renbebex.clipboardactions.ui.Theme
import de.renbebex.clipboardactions.ui.notification.NotificationTheme

internal class ActivityActionViewBuilder(theme: Theme, context: Context, private val m_referenceParentView: ViewGroup)
    : ActionViewBuilder<View, ActivityActionViewBuilder>(theme, ActivityViewFactory(theme, context), context) {


    override fun createSpecificAction(action: ClipAction): View {
        return createAction(action, R.drawable.circle_primary)
    }

    override fun createGenericAction(action: ClipAction): View {
        return createAction(action, R.drawable.circle_secondary)
    }

    private fun createAction(action: ClipAction, @DrawableRes backgroundResId: Int): View {
        // Inflating against the reference parent with attachToRoot false lets that parent's layout
        // params apply to the view without adding the view to the parent.
        val view = LayoutInflater.from(context).inflate(theme.actionLayout, m_referenceParentView, false)
        val iconView = view.findViewById<ImageView>(R.id.iconTag2)
        val titleView = view.findViewById<TextView>(R.id.notification_action_text)
        setIcon(action, iconView)
        // the dark theme shows the icon without a circle background
        if (theme !== NotificationTheme.DARK) {
            iconView.setBackgroundResource(backgroundResId)
        }
        iconView.contentDescription = action.actionTitle
        titleView.text = action.actionTitle
        view.setOnClickListener(ActivityUtils.onPendingIntentClick(action.actionIntent(context)))
        return view
    }

    /**
     * Uses the action's drawable icon when it is non-null and otherwise falls back to the action's
     * icon resource id.
     */
    private fun setIcon(action: ClipAction, view: ImageView) {
        val actionDrawableIcon = action.actionDrawableIcon
        actionDrawableIcon?.let {
            view.setImageDrawable(actionDrawableIcon)
        } ?: view.setImageResource(action.actionIcon)
    }
}
