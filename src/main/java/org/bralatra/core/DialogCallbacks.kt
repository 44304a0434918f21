package org.bralatra.core

import org.bralatra.dialogs.InteractionIds

object DialogCallbacks {
    /**
     * Runs [block] once for the dialog: with the interaction performed, or with
     * [InteractionIds.NEGATIVE] when the dialog is removed without one (a cancel).
     */
    fun onAnyAction(block: (InteractionId) -> Unit): DialogCallback = object : DialogCallback {
        private var performed = false

        override fun onDialogInteractionPerformed(interaction: InteractionId) {
            performed = true
            block(interaction)
        }

        override fun onDialogRemoved() {
            if (!performed) block(InteractionIds.NEGATIVE)
        }
    }
}
