/*
 * Holds the clip history as a list plus the index of the current clip, with the newest clip at the
 * end. Pushing removes earlier clips with the same first-item text, appends the new clip and
 * selects it. The move methods shift the index by one and do nothing past either end. Removal
 * selects the clip before the removed one, or the new first clip. getCurrentClip resets any
 * out-of-range index to the last clip, which makes the index -1 and the result null on an empty
 * list. Subclasses replace the list through setClipHistory.
 */
package de.renbebex.clipboardactions.persistence;

import android.content.ClipData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.renbebex.clipboardactions.ClipUtils;
import de.renbebex.clipboardactions.cliphandler.Analytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InMemoryClipManager implements ClipManager {

    private List<ClipData> m_clipHistory = new ArrayList<>();

    private int m_currentIndex = 0;

    /**
     * Only the first item's text is compared, and clips without text never count as duplicates; a
     * repeated text with different HTML still replaces the older entry.
     */
    private void removeExisting(@NonNull ClipData item) {
        ArrayList<ClipData> removeList = new ArrayList<>();
        for (ClipData data : m_clipHistory) {
            CharSequence storedText = data.getItemAt(0).getText();
            if (storedText != null
                    && storedText.equals(item.getItemAt(0).getText())) {
                removeList.add(data);
            }
        }
        m_clipHistory.removeAll(removeList);
    }

    @Override
    @Nullable
    public ClipData pushClip(@NonNull ClipData clip) {
        removeExisting(clip);
        m_clipHistory.add(clip);
        m_currentIndex = m_clipHistory.size() - 1;
        return getCurrentClip();
    }

    @Override
    @Nullable
    public ClipData getCurrentClip() {
        // Resets a stale index, for example one left by setCurrentIndex or by earlier removals, to
        // the newest clip.
        if (m_currentIndex < 0 || m_currentIndex >= m_clipHistory.size()) {
            m_currentIndex = m_clipHistory.size() - 1;
        }

        return m_currentIndex < 0 ? null : m_clipHistory.get(m_currentIndex);
    }

    @Override
    @Nullable
    public ClipData removeCurrentClip() {

        // Tracked even when the history is empty and nothing gets removed.
        Analytics.track(Analytics.AnalyticsEvent.ControlDelete);

        int nextIndex = removeClip(m_currentIndex);
        ClipData data;
        // -1 from removeClip means the history is now empty, so the index is set to -1 to match.
        if (nextIndex == -1) {
            m_currentIndex = -1;
            data = null;
        } else {
            data = showItem(nextIndex);
        }
        return data;
    }

    @Override
    public boolean hasNextClip() {
        // On an empty history the index is -1 and size - 1 is -1, so this is false.
        return m_currentIndex < m_clipHistory.size() - 1;
    }

    @Override
    public boolean hasPreviousClip() {
        return m_currentIndex > 0;
    }

    @Override
    @Nullable
    public ClipData moveToPreviousClip() {
        return offsetClipHistory(-1);
    }

    @Override
    @Nullable
    public ClipData moveToNextClip() {
        return offsetClipHistory(1);
    }

    @Override
    @NonNull
    public Collection<ClipData> getCurrentClips() {
        // A copy, so callers cannot change the history through the returned collection.
        return new ArrayList<>(m_clipHistory);
    }

    @Override
    public int containsClip(@NonNull ClipData clip) {
        // Matching uses ClipUtils.isClipEqual, not the first-item text check of removeExisting,
        // and returns the first match or -1.
        int currentIndex = 0;
        for (ClipData clipInHistory : m_clipHistory) {
            if (ClipUtils.isClipEqual(clip, clipInHistory)) {
                return currentIndex;
            }
            currentIndex++;
        }
        return -1;
    }

    private ClipData offsetClipHistory(int offset) {
        return showItem(m_currentIndex + offset);
    }

    @Nullable
    private ClipData showItem(int nextIndex) {
        ClipData data;
        // An out-of-range index leaves m_currentIndex unchanged and returns null, so moving past
        // either end has no effect.
        if (nextIndex >= 0 && m_clipHistory.size() > nextIndex) {
            m_currentIndex = nextIndex;
            data = m_clipHistory.get(nextIndex);
        } else {
            data = null;
        }
        return data;
    }

    private int removeClip(int currentIndex) {
        int nextIndex = -1;
        if (!m_clipHistory.isEmpty()) {

            // offset counts the clips after the current one. For example, with 5 clips and index
            // 1, offset is 3; after the removal, size is 4, and 4 - 1 - 3 gives index 0, the
            // previous clip. Removing index 0 clamps to 0, which is the clip that followed it.
            int offset = Math.max(m_clipHistory.size() - 1 - currentIndex, 0);

            m_clipHistory.remove(currentIndex);

            if (!m_clipHistory.isEmpty()) {
                nextIndex = Math.max(m_clipHistory.size() - 1 - offset, 0);
            }
        }
        return nextIndex;
    }

    protected void setClipHistory(List<ClipData> clipHistory) {
        // The given list becomes the history itself, not a copy.
        m_clipHistory = clipHistory;
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        // No range check is done here; getCurrentClip corrects an out-of-range value on its next
        // call.
        m_currentIndex = currentIndex;
    }
}
