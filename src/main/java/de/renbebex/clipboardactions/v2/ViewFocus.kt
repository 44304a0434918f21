package de.renbebex.clipboardactions.v2

/**
 * Runs work that needs the window focus, such as reading the clipboard on Android 10 and above.
 */
interface ViewFocus {
    fun executeWhenFocused(func: () -> Unit)
}
