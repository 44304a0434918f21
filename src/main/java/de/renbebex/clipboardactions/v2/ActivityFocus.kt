/*
 * Defers callbacks until the window has a focused view, queueing them until the owner signals
 * focus.
 */
package de.renbebex.clipboardactions.v2

import android.view.Window

class ActivityFocus(private val window: Window) : ViewFocus {
    private val onFocusFunctions = mutableListOf<() -> Unit>()

    override fun executeWhenFocused(func: () -> Unit) {
        if (window.currentFocus != null) {
            func()
        } else {
            onFocusFunctions.add(func)
        }
    }

    /**
     * The queue is copied and cleared before running, so callbacks that enqueue again wait for the
     * next focus.
     */
    fun onFocus() {
        onFocusFunctions.toList().also { onFocusFunctions.clear() }.forEach { it() }
    }
}
