/*
 * Detects a copy when a view-click accessibility event mentions the local copy word, "copy", or
 * any of the other words in its content description or text. Matching ignores case. The flag stays
 * set until reset is called.
 */
package de.renbebex.clipboardactions

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

class ClickOnCopyButtonCopyDetection(private val localCopyWord: CharSequence,
                                     private val allOtherWords: Set<CharSequence>) : CopyDetection
{

    private var copied: Boolean = false

    private val englishCopyWord: CharSequence = "copy"

    override fun hasCopied(): Boolean {
        return copied
    }

    override fun addEvent(event: AccessibilityEvent, info: AccessibilityNodeInfo?) {
        // This local value shadows the field; the field is only ever raised here, never cleared.
        val copied = event.eventType == AccessibilityEvent.TYPE_VIEW_CLICKED
                && (containsWord(event, localCopyWord) || containsWord(event, englishCopyWord)
                || allOtherWords.any { containsWord(event, it) })

        if (copied) {
            this.copied = true
        }
    }

    private fun containsWord(event: AccessibilityEvent, word: CharSequence): Boolean {
        // The content description is checked first; for example, "Copy link" matches the word
        // "copy".
        if (event.contentDescription != null && event.contentDescription.contains(word, ignoreCase = true)) {
            return true
        }
        if (event.text == null) {
            return false
        }
        // Null entries in the event text are skipped.
        for (cs in event.text) {
            if (cs != null && cs.contains(word, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    override fun reset() {
        copied = false
    }
}
