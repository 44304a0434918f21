package org.bralatra.core

/**
 * View layer functions for dialog interaction
 */
interface DialogViewCallback {

    /**
     * When something important happens, like confirmation
     *
     * @param dialogId see [DialogUpdate.dialogId]
     * @param interaction something which should be resolved in view layer
     */
    fun onInteractionPerformed(dialogId: DialogId, interaction: InteractionId)

    /**
     * Called when the dialog was canceled by outside interaction
     *
     * @param dialogId see [DialogUpdate.dialogId]
     */
    fun onCanceledByOutside(dialogId: DialogId)
}
