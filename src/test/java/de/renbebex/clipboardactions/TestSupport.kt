package de.renbebex.clipboardactions

import android.content.Context
import android.net.Uri
import android.os.Looper
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.repositories.normalTableProjection
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The terms accepted and the Android 10 help seen, so the app starts on the clip list. */
fun acceptTermsAndEmptyTheStore(context: Context) {
    PreferenceHelper(context).apply {
        acceptTerms()
        shouldShowAndroid10Dialog = false
    }
    context.contentResolver.delete(ClipContentProvider.CLIP_CONTENT_URI, null, null)
}

fun storeClip(context: Context, text: String, vararg tags: Tag, title: String = ""): Uri =
    ClipContentProvider.insertClip(context, ClipContentProvider.createClipValues(text, tags.toSet(), Date(), Clip.Type.TEXT, title))!!

/** The stored clips that the history shows, oldest first: deleted ones are left out. */
fun storedTexts(context: Context): List<String> =
    ClipContentProvider.getAllClips(context, normalTableProjection).map { it.text }

/** Lets background work finish: queries, and saves that wait for a pause in typing. */
fun idle(rounds: Int = 4) = repeat(rounds) {
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets background work go on until [done] holds, for at most [seconds]. */
fun idleUntil(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < end) idle(1)
}
