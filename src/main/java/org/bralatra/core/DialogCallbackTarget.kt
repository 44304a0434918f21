package org.bralatra.core

/**
 * Receives dialog events together with the id of the dialog they belong to
 */
interface DialogCallbackTarget {

    /**
     * Same events as DialogCallback, plus the id of the dialog that sent them.
     */
    fun onDialogInteractionPerformed(dialogId: DialogId, interaction: InteractionId)

    fun onDialogRemoved(dialogId: DialogId)
}
