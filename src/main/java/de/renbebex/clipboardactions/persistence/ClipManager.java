/*
 * Contract for a clip history with a movable current position. Pushing adds a clip, the has and
 * move methods step through the history, and containsClip reports where a matching clip sits.
 */
package de.renbebex.clipboardactions.persistence;

import android.content.ClipData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;

public interface ClipManager {

    @Nullable
    ClipData pushClip(@NonNull ClipData clip);

    @Nullable
    ClipData getCurrentClip();

    @Nullable
    ClipData removeCurrentClip();

    boolean hasNextClip();

    boolean hasPreviousClip();

    @Nullable
    ClipData moveToPreviousClip();

    @Nullable
    ClipData moveToNextClip();

    @NonNull
    Collection<ClipData> getCurrentClips();

    void setCurrentIndex(int index);

    int containsClip(@NonNull ClipData data);
}
