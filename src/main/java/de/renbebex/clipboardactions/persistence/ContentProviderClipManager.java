/*
 * Keeps the in-memory history in step with ClipContentProvider. The constructor loads every stored
 * row into the history and selects the last one. pushClip inserts the clip into the provider
 * before adding it, and removeCurrentClip deletes the provider row before dropping the entry.
 * Clips are tagged with their row URI through ContentClipData, and that tag is how removal finds
 * the row to delete.
 */
package de.renbebex.clipboardactions.persistence;

import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class ContentProviderClipManager extends InMemoryClipManager {

    private Context m_context;

    public ContentProviderClipManager(@NonNull Context context) {
        m_context = context;
        ArrayList<ClipData> clipHistory = new ArrayList<>();

        // No sort order is passed, so the history follows the provider's row order, and the last
        // row returned becomes the current clip.
        Cursor cursor = context.getContentResolver()
                .query(ClipContentProvider.CLIP_CONTENT_URI, new String[]{"content", "html",
                        BaseColumns._ID}, null, null, null);

        // A null cursor leaves the history empty.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String html = cursor
                            .getString(cursor.getColumnIndex("html"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    long id = cursor
                            .getLong(cursor.getColumnIndex(BaseColumns._ID));

                    ClipData data = ContentClipData.create(content, html,
                            ClipContentProvider.createClipUri(id));

                    clipHistory.add(data);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        setClipHistory(clipHistory);
        // With no rows, this sets the index to -1, so getCurrentClip returns null.
        setCurrentIndex(clipHistory.size() - 1);
    }

    @Override
    @Nullable
    public ClipData pushClip(@NonNull ClipData clip) {
        Uri insert = ClipContentProvider.insertClip(m_context, clip);
        // If the insert gives no URI, the clip is still kept in memory but untagged, so removing
        // it later leaves the provider untouched.
        if (insert != null) {
            clip = new ContentClipData(clip, insert);
        }

        return super.pushClip(clip);
    }

    @Override
    @Nullable
    public ClipData removeCurrentClip() {
        ClipData currentClip = getCurrentClip();
        // Only tagged clips have a provider row; plain ClipData entries are dropped from memory
        // only.
        if (currentClip instanceof ContentClipData) {
            m_context.getContentResolver().delete(((ContentClipData) currentClip).getContentUri(),
                    null, null);
        }
        return super.removeCurrentClip();
    }

    public static class ContentClipData extends ClipData {

        @NonNull
        private final Uri m_contentUri;

        public ContentClipData(@NonNull ClipData other, @NonNull Uri contentUri) {
            // The ClipData copy constructor takes over the description and items of other; the row
            // URI is attached on top of them.
            super(other);
            m_contentUri = contentUri;
        }

        public static ContentClipData create(@NonNull CharSequence content,
                                             @NonNull String html, @NonNull Uri uri) {
            // Rows are rebuilt as HTML clips with no label, pairing the stored plain text with its
            // HTML.
            return new ContentClipData(ClipData.newHtmlText(null, content, html), uri);
        }

        @NonNull
        public Uri getContentUri() {
            return m_contentUri;
        }
    }
}
