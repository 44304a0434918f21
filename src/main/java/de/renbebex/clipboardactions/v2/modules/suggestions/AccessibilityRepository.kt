/*
 * Supplies the active window's root node and the input-focused node, either of which may be null.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.view.accessibility.AccessibilityNodeInfo

interface AccessibilityRepository {
    fun rootInActiveWindow(): AccessibilityNodeInfo?
    fun findInputFocus(): AccessibilityNodeInfo?
}
