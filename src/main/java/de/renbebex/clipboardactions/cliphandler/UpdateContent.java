/*
 * Produces an optional T from a Context; null means nothing to produce.
 */
package de.renbebex.clipboardactions.cliphandler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface UpdateContent<T> {

    @Nullable
    T createUpdate(@NonNull Context context);

}
