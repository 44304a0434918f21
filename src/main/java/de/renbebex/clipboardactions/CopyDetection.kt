/*
 * Contract for a copy detector: feed it accessibility events with the window root, ask whether a
 * copy occurred, then reset it.
 */
package de.renbebex.clipboardactions

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

interface CopyDetection {
    fun hasCopied(): Boolean
    fun addEvent(
        event: AccessibilityEvent,
        accessibilityNodeInfo: AccessibilityNodeInfo?,
    )

    fun reset()
}
