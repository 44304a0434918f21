/*
 * Builds and refreshes the rich clipboard notification: a collapsed header view and an expanded
 * view holding rows of action buttons, both headed by the first applicable clip action.
 * createNotification resolves the actions, wires the header controls (tag, delete, previous and
 * next history, title) on both views, then lets a NotificationActionViewBuilder produce pairs of
 * container id and row view that are added into the expanded layout. The builder, both views and
 * the notification id are captured by an update listener, so later updates rebuild the
 * notification from those same objects and report it through onUpdate instead of onCreate. Tap
 * targets are PendingIntents aimed at ClipboardActionService, TagClipActivity or the action
 * itself.
 */
package de.renbebex.clipboardactions.ui.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import de.renbebex.clipboardactions.ClipboardActionService
import de.renbebex.clipboardactions.OnCreateNotification
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.ClipAction
import de.renbebex.clipboardactions.persistence.ContentClipData
import de.renbebex.clipboardactions.ui.ActionViewBuilder
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.utils.UiUtils
import de.renbebex.clipboardactions.v2.TagClipActivity

import java.util.Locale
import java.util.Random

class RichNotificationFactory(context: Context, helper: PreferenceHelper,
                              private val m_theme: NotificationTheme) : NotificationFactory(context, helper) {

    fun createNotification(data: ClipData, previousUri: Uri?, nextUri: Uri?,
                           onCreateNotification: OnCreateNotification, notificationId: Long) {

        // Only entries that are ClipAction are kept; if none remain, the method returns without
        // building anything and the callback is never called.
        val clipActions = getClipActions(data)
                .filterIsInstance<ClipAction>()

        if (clipActions.isEmpty()) {
            return
        }

        // The first action becomes the headline action: it fills the header icon and serves as the
        // fallback target for a title tap.
        val action = clipActions[0]
        val contentView = RemoteViews(context.packageName, m_theme.bigLayout)
        // Clearing the three containers drops any children the layout inflates with, so only the
        // rows added below appear in the expanded view.
        contentView.removeAllViews(R.id.secondary_actions)
        contentView.removeAllViews(R.id.secondary_actions2)
        contentView.removeAllViews(R.id.primary_actions)
        val headerView = buildHeaderView(action)

        // The same header controls are wired on the expanded and the collapsed view, so both show
        // identical navigation, delete and title behaviour.
        configureHeaderView(data, previousUri, nextUri, action, contentView)
        configureHeaderView(data, previousUri, nextUri, action, headerView)


        val builder = createNotificationBuilder()
        val actionViewBuilder = NotificationActionViewBuilder(m_theme, context)
        // The listener captures builder, contentView, headerView and notificationId, so every
        // update reuses and mutates the same expanded view rather than starting afresh.
        actionViewBuilder.withUpdateListener(object : ActionViewBuilder.UpdateListener<RemoteViews> {
            override fun onUpdated(remoteViews: RemoteViews, viewOperations: List<Pair<Int, RemoteViews>>) {
                updateNotification(onCreateNotification, remoteViews, builder, contentView, headerView, viewOperations, notificationId)
            }
        })

        // build yields pairs of a container view id and the row view to insert into that
        // container.
        val contentOperations = actionViewBuilder.build(clipActions)

        val notification = builder.build()

        fillContent(contentView, contentOperations)
        // The custom views are assigned to the Notification fields after build(), replacing
        // whatever layout the builder itself produced.
        notification.bigContentView = contentView
        notification.contentView = headerView
        onCreateNotification.onCreate(notification, notificationId)

    }

    /**
     * Every notification starts from these preference-driven settings; a vibration pattern is set
     * only when heads-up is enabled, and VISIBILITY_SECRET keeps the notification off a secure
     * lock screen.
     */
    private fun createNotificationBuilder() = NotificationCompat.Builder(context, preferenceHelper.notificationChannel).apply {
        setColor(ContextCompat.getColor(context, R.color.brand))
        setPriority(preferenceHelper.notificationPriority)
        setOngoing(preferenceHelper.isNotificationPinned)
        setVibrate(if (preferenceHelper.isHeadsUp) VIBRATION_PROFILE else null)
        setSmallIcon(R.drawable.ic_app)
        setVisibility(Notification.VISIBILITY_SECRET)
    }

    fun createEmptyNotification(onCreateNotification: OnCreateNotification) {
        val builder = createNotificationBuilder()
        // The empty-clipboard notification always uses high priority, overriding the priority
        // taken from preferences.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

        val contentView = RemoteViews(context.packageName, m_theme.smallLayout)
        contentView.setTextViewText(R.id.notification_title_text,
                context.getString(R.string.notification_title_empty_clipboard))
        // The icon view is hidden, as there is no action to show for an empty clipboard.
        contentView.setViewVisibility(R.id.icon, View.GONE)

        val notification = builder.build()
        notification.contentView = contentView
        // This notification is reported with the fixed id 0.
        onCreateNotification.onCreate(notification, 0)
    }


    /**
     * @param data  the clip data
     * @param views the notification view to configure
     */
    private fun configureHeaderView(data: ClipData, previousUri: Uri?, nextUri: Uri?,
                                    action: ClipAction, views: RemoteViews) {
        // getItemAt throws for clip data without items, so callers must pass at least one; only
        // the first item's text becomes the title.
        val item = data.getItemAt(0)

        val deleteNotificationControlEnabled = preferenceHelper.isDeleteNotificationControlEnabled
        val isContent = data is ContentClipData

        // Tagging, deleting and the show-clip title tap all need a content URI, so they are wired
        // only for ContentClipData.
        if (isContent) {
            views.setOnClickPendingIntent(R.id.btn_tag_notification, createTagIntent((data as ContentClipData).contentUri))
        }

        if (deleteNotificationControlEnabled && isContent) {
            views.setOnClickPendingIntent(R.id.notification_delete,
                    createRemoveIntent((data as ContentClipData).contentUri))
        }
        // Visibility of the delete control follows the preference alone, independent of whether a
        // click target was set above.
        views.setViewVisibility(R.id.notification_delete,
                if (deleteNotificationControlEnabled) View.VISIBLE else View.GONE)


        if (previousUri != null) {
            views.setOnClickPendingIntent(R.id.notification_display_left_clip, createChangeHistoryIntent(previousUri))
        }
        // Previous and next buttons appear only when a neighbouring history URI exists, and each
        // tap asks the service to display that clip.
        views.setViewVisibility(R.id.notification_display_left_clip,
                if (previousUri != null) View.VISIBLE else View.GONE)

        if (nextUri != null) {
            views.setOnClickPendingIntent(R.id.notification_display_right_clip, createChangeHistoryIntent(nextUri))
        }
        views.setViewVisibility(R.id.notification_display_right_clip,
                if (nextUri != null) View.VISIBLE else View.GONE)

        views.setTextViewText(R.id.notification_title_text, item.text.toString())

        // For a stored clip, tapping the title opens it through the service's show-clip action;
        // for a plain ClipData the title tap runs the headline action, the same as tapping the
        // icon.
        val showTagIntent = if (isContent) {
            val showClipIntent = ServiceActions
                    .createShowClipIntent((data as ContentClipData).contentUri)
            ServiceActions.createPendingIntent(context,
                    showClipIntent, ServiceActions.SHOW_CLIP_ACTION)
        } else {
            action.actionIntent(context)
        }

        views.setOnClickPendingIntent(R.id.notification_title_text, showTagIntent)


        views.setOnClickPendingIntent(R.id.iconTag2, action.actionIntent(context))
    }

    private fun buildHeaderView(action: ClipAction): RemoteViews {
        val headerView = RemoteViews(context.packageName, m_theme.smallLayout)
        setIcon(action, headerView, R.id.iconTag2)

        // Lowercasing with Locale.ENGLISH makes the result independent of the device locale, which
        // matters for letters such as the Turkish dotted and dotless I.
        headerView.setTextViewText(R.id.notification_title_action, (context.getString(R.string.notification_slide_down)
                + context.getString(R.string.notification_between_actions)
                + action.actionTitle.toLowerCase(Locale.ENGLISH)))
        headerView.setViewVisibility(R.id.notification_title_action, View.VISIBLE)
        // The collapsed header title is limited to a single line.
        headerView.setInt(R.id.notification_title_text, "setLines", 1)

        if (m_theme != NotificationTheme.DARK) {
            // Generic headline actions get the secondary circle and all others the primary one,
            // matching NotificationActionViewBuilder; DARK keeps its layout default.
            headerView.setInt(R.id.iconTag2, "setBackgroundResource",
                    if (action.actionType == ClipAction.ActionType.GENERIC)
                        R.drawable.circle_secondary
                    else
                        R.drawable.circle_primary)
        }
        return headerView
    }

    private fun setIcon(action: ClipAction, views: RemoteViews, viewId: Int) {
        val actionDrawableIcon = action.actionDrawableIcon
        if (actionDrawableIcon != null) {
            views.setImageViewBitmap(viewId, UiUtils.toBitmap(actionDrawableIcon))
        } else {
            views.setImageViewResource(viewId, action.actionIcon)
        }
    }

    private fun createTagIntent(uri: Uri): PendingIntent {
        val intent = Intent(context, TagClipActivity::class.java)
        intent.putExtra("extra_uri", uri)
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity; NO_HISTORY keeps the tagging screen out of the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
        // The system matches PendingIntents by intent and request code while ignoring extras, so a
        // random code keeps each URI's intent distinct; with a fixed code, a new URI could resolve
        // to an earlier PendingIntent carrying the old extra.
        return PendingIntent.getActivity(context,
                random.nextInt(), intent, 0)
    }

    private fun createRemoveIntent(uri: Uri): PendingIntent {
        val removeIntent = Intent(context, ClipboardActionService::class.java)
        // The service has to read back this action string and extra key, so both sides must agree
        // on these literals.
        removeIntent.action = "actionRemoveCurrentClip"
        removeIntent.putExtra("extraUri", uri)
        removeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        return PendingIntent.getService(context,
                random.nextInt(), removeIntent, 0)
    }

    private fun createChangeHistoryIntent(uri: Uri): PendingIntent {
        val intent = Intent(context, ClipboardActionService::class.java)

        intent.action = "actionHistory"
        // The target URI travels under extraNextUri for either direction, previous or next.
        intent.putExtra("extraNextUri", uri)

        return PendingIntent.getService(context,
                random.nextInt(), intent, 0)
    }


    /**
     * Here bigContentView and contentView are the expanded and collapsed views passed from
     * createNotification; the secondary containers are refilled from viewOperations, while
     * primary_actions is emptied, replaced by the single updated view and forced visible.
     */
    private fun updateNotification(onCreateNotification: OnCreateNotification, updatedView: RemoteViews,
                                   builder: NotificationCompat.Builder, bigContentView: RemoteViews, contentView: RemoteViews,
                                   viewOperations: List<Pair<Int, RemoteViews>>, notificationId: Long) {
        val notification = builder.build()
        // The same RemoteViews is mutated on each update and records its actions cumulatively, so
        // clearing the containers first keeps rows from earlier updates from showing twice.
        bigContentView.removeAllViews(R.id.secondary_actions)
        bigContentView.removeAllViews(R.id.secondary_actions2)
        fillContent(bigContentView, viewOperations)

        bigContentView.setViewVisibility(R.id.primary_actions, View.VISIBLE)
        bigContentView.removeAllViews(R.id.primary_actions)
        bigContentView.addView(R.id.primary_actions, updatedView)

        notification.bigContentView = bigContentView
        notification.contentView = contentView
        onCreateNotification.onUpdate(notification, notificationId)
    }

    /**
     * Adds each row view into its container and forces that container visible; an empty list
     * leaves the views unchanged.
     */
    private fun fillContent(views: RemoteViews, viewOperations: List<Pair<Int, RemoteViews>>) = viewOperations.forEach {
        views.addView(it.first, it.second)

        views.setViewVisibility(it.first, View.VISIBLE)
    }

    companion object {

        /**
         * A single Random serves the request codes of PendingIntents for every factory instance.
         */
        private val random = Random()
        private val VIBRATION_PROFILE = longArrayOf(1)
    }
}
