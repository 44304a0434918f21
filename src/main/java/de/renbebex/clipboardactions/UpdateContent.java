/*
 * Produces replacement views for a notification; null means no update.
 */
package de.renbebex.clipboardactions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

public interface UpdateContent {
    @Nullable
    RemoteViews createUpdate(@NonNull Context context);
}
