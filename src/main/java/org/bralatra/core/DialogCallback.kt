package org.bralatra.core

/**
 * Notifies about interactions with a dialog and its removal
 */
interface DialogCallback {

    /**
     * When something important happens, like confirmation
     */
    fun onDialogInteractionPerformed(interaction: InteractionId)

    /**
     * Called when the dialog was removed
     */
    fun onDialogRemoved()
}
