/*
 * Combines several copy detectors into one: each event goes to every detector, a copy counts as
 * detected if any one reports it, and reset clears them all.
 */
package de.renbebex.clipboardactions

import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

class CompositeCopyDetection(
    private vararg val copyDetection: CopyDetection
) : CopyDetection {
    override fun hasCopied(): Boolean {
        return copyDetection.any { it.hasCopied() }
    }

    override fun addEvent(event: AccessibilityEvent, info: AccessibilityNodeInfo?) {
        copyDetection.forEach {
            it.addEvent(event, info)
            Log.d(it::class.java.name, "Detected copied: ${it.hasCopied()}")
        }
    }

    override fun reset() {
        copyDetection.forEach { it.reset() }
    }
}
