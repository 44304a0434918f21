/*
 * Builds the notification from custom layouts instead of the parent's standard style, reusing the
 * parent's handler list through getClipActions. The collapsed view shows the clip text with the
 * primary action's icon and hint. The expanded view lists each kept action as a row, specific
 * actions in one container and generic ones in up to two others. Both views carry previous and
 * next buttons that send a history change of -1 or +1 to ClipboardActionService. When exactly one
 * specific action can produce new content, an AsyncTask builds it and the listener then gets an
 * updated notification through onUpdate.
 */
package de.renbebex.clipboardactions;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.NotificationCompat;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import de.renbebex.clipboardactions.cliphandler.ClipAction;
import de.renbebex.clipboardactions.cliphandler.UpdateContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RichNotificationFactory extends NotificationFactory {

    public RichNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public void createNotification(@NonNull ClipData.Item item, @NonNull OnCreateNotification notificationListener) {
        final List<ClipAction> actions = getClipActions(item);
        if (actions.isEmpty()) {
            return;
        }
        // Unlike in the parent, the primary action stays in the list, so it also appears as a row
        // in the expanded view.
        final ClipAction primaryAction = actions.get(0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
        builder.setColor(getContext().getResources().getColor(R.color.brand))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_assignment_turned_in_white_24dp)
                .setContentIntent(primaryAction.getActionIntent());

        final android.widget.RemoteViews content = new android.widget.RemoteViews(getContext().getPackageName(), R.layout.rich_notification);
        // Clearing all three containers leaves them holding only the rows added from this item's
        // actions.
        content.removeAllViews(R.id.secondary_actions);
        content.removeAllViews(R.id.secondary_actions2);
        content.removeAllViews(R.id.primary_actions);

        content.setOnClickPendingIntent(R.id.next, createNextIntent());
        content.setOnClickPendingIntent(R.id.previous, createPreviousIntent());
        // Precondition: the item has text, since toString() is called directly on getText().
        content.setTextViewText(R.id.notification_title, item.getText().toString());

        final RemoteViews headerView = buildHeaderView(item, primaryAction);

        int secondaryCount = 0;
        int primaryCount = 0;
        UpdateContent newAction = null;

        List<Pair<Integer, RemoteViews>> views = new ArrayList<>(actions.size());
        // A SPECIFIC action is kept while fewer than five have been added; later ones are dropped.
        // GENERIC actions fill secondary_actions up to five, and the sixth to tenth go to
        // secondary_actions2 only while no SPECIFIC action has been seen yet. Example: seven
        // GENERIC then one SPECIFIC give five rows in the first container, two in the second, and
        // the SPECIFIC in primary_actions. With the SPECIFIC first, the sixth and seventh GENERIC
        // are dropped.
        for (ClipAction action : actions) {

            if (action.getType() == ClipAction.ActionType.SPECIFIC) {
                if (primaryCount < 5) {
                    views.add(new Pair<Integer, RemoteViews>(
                            R.id.primary_actions, createSpecificAction(action)));

                    // If several added SPECIFIC actions implement UpdateContent, the last one is
                    // kept, but it is only used when exactly one SPECIFIC action was added.
                    if (action instanceof UpdateContent)
                        newAction = (UpdateContent) action;

                    primaryCount++;
                }
            } else {
                if (secondaryCount < 10 && (
                        secondaryCount < 5 || primaryCount == 0
                        )) {
                    int id = secondaryCount<5? R.id.secondary_actions: R.id.secondary_actions2;
                    views.add(new Pair<Integer, RemoteViews>(
                            id, createGenericAction(action)));
                    secondaryCount++;
                }
            }
        }

        // The custom views are assigned to the built Notification's fields after build(), so the
        // builder itself never holds them.
        final Notification notification = builder.build();
        fillContent(content, views);

        notification.bigContentView = content;
        notification.contentView = headerView;

        // Requiring a single SPECIFIC row means replacing the whole primary container later loses
        // no other action.
        if (newAction != null && primaryCount == 1) {
            final UpdateContent updateAction = newAction;
            // onPostExecute is posted to the main thread, so the listener receives onCreate below
            // before any onUpdate.
            updateNotification(notificationListener, builder, content, updateAction, views);
        }


        notificationListener.onCreate(notification);
    }

    @NonNull
    private RemoteViews buildHeaderView(@NonNull ClipData.Item item, ClipAction primaryAction) {
        // Collapsed view: the title is limited to one line, and the subtitle joins the slide-down
        // hint with the primary action title in lower case.
        final RemoteViews headerView = new RemoteViews(getContext().getPackageName(), R.layout.small_notification);
        headerView.setTextViewText(R.id.notification_title, item.getText().toString());
        headerView.setOnClickPendingIntent(R.id.next, createNextIntent());
        headerView.setOnClickPendingIntent(R.id.previous, createPreviousIntent());

        headerView.setImageViewResource(R.id.headerIcon, primaryAction.getActionIcon());
        headerView.setTextViewText(R.id.notification_subtitle, getContext().getString(R.string.notification_slide_down) + getContext().getString(R.string.notification_between_actions) + primaryAction.getActionTitle().toLowerCase(Locale.ENGLISH));
        headerView.setViewVisibility(R.id.notification_subtitle, View.VISIBLE);
        headerView.setInt(R.id.notification_title, "setLines", 1);
        // The circle colour follows the action type, matching the drawables used for the expanded
        // rows.
        headerView.setInt(R.id.headerIcon, "setBackgroundResource",
                primaryAction.getType()== ClipAction.ActionType.GENERIC?R.drawable.circle_seconndary:R.drawable.circle_primary);
        return headerView;
    }

    private PendingIntent createPreviousIntent() {
        return createChangeHistoryIntent(-1);
    }

    private PendingIntent createNextIntent() {
        return createChangeHistoryIntent(1);
    }

    /**
     * Extras are not part of PendingIntent matching. The request code, the change itself, is what
     * keeps the +1 and -1 intents apart.
     */
    private PendingIntent createChangeHistoryIntent(int change) {
        final Intent previous = new Intent(getContext(), ClipboardActionService.class);
        previous.setAction("actionHistory");
        previous.putExtra("changeIndex", change);

        // Flags 0 return an existing matching PendingIntent unchanged instead of creating a new
        // one.
        return PendingIntent.getService(getContext(), change, previous, 0);
    }

    /**
     * Captures the builder, the same content RemoteViews and the row list. The rebuilt
     * notification is built fresh from the builder, and only its expanded view is replaced.
     */
    private void updateNotification(@NonNull final OnCreateNotification notificationListener, final NotificationCompat.Builder builder, final RemoteViews content, final UpdateContent updateAction, final List<Pair<Integer, RemoteViews>> views) {
        new UpdateNotificationAsyncTask(getContext()){

            @Override
            protected void onPostExecute(RemoteViews remoteViews) {
                // A null result, including when createUpdate returns null, leaves the first
                // notification as it is and sends no update.
                if (remoteViews!=null) {
                    final Notification updatedNotification = builder.build();

                    // content already holds the rows from the first fill. Clearing before
                    // refilling keeps the secondary rows from appearing twice.
                    content.removeAllViews(R.id.secondary_actions);
                    content.removeAllViews(R.id.secondary_actions2);

                    fillContent(content, views);

                    /*
                     * Primary Action
                     */
                    content.setViewVisibility(R.id.primary_actions, View.VISIBLE);
                    // fillContent also added the original specific row again, so it is removed
                    // here and the background result becomes the only primary entry.
                    content.removeAllViews(R.id.primary_actions);
                    content.addView(R.id.primary_actions, remoteViews);

                    updatedNotification.bigContentView = content;

                    notificationListener.onUpdate(updatedNotification);
                }
            }
        }.execute(updateAction);
    }

    /**
     * Adds rows in list order and shows each container that received one. Containers without rows
     * keep the visibility set in the layout.
     */
    private void fillContent(RemoteViews content, List<Pair<Integer, RemoteViews>> views) {
        for (Pair<Integer, RemoteViews> p : views) {

            content.addView(p.first, p.second);
            content.setViewVisibility(p.first, View.VISIBLE);
        }
    }

    @NonNull
    private RemoteViews createSpecificAction(@NonNull ClipAction action) {
        RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(),
                R.layout.action_generic);
        remoteViews.setImageViewResource(R.id.headerIcon, action.getActionIcon());
        remoteViews.setInt(R.id.headerIcon,
                "setBackgroundResource", R.drawable.circle_primary);
        remoteViews.setContentDescription(R.id.headerIcon, action.getActionTitle());

        remoteViews.setTextViewText(R.id.action_title, action.getClipText());

        remoteViews.setOnClickPendingIntent(R.id.action_layout, action.getActionIntent());
        return remoteViews;
    }

    @NonNull
    private RemoteViews createGenericAction(@NonNull ClipAction action) {
        RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(),
                R.layout.action_generic);
        remoteViews.setImageViewResource(R.id.headerIcon, action.getActionIcon());
        remoteViews.setInt(R.id.headerIcon,
                "setBackgroundResource", R.drawable.circle_seconndary);

        remoteViews.setTextViewText(R.id.action_title, action.getActionTitle());

        remoteViews.setOnClickPendingIntent(R.id.action_layout, action.getActionIntent());
        return remoteViews;
    }


}
