/*
 * Builds an AlertDialog from a Dialogs.AlertDialog update and wraps it as a ShowableWidget. Each
 * button it adds and the cancel listener report back through the callback, tagged with the
 * update's dialogId.
 */
package org.bralatra.dialogs

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import org.bralatra.core.DialogCreator
import org.bralatra.core.DialogUpdateContract
import org.bralatra.core.DialogViewCallback
import org.bralatra.core.ShowableDialogWidget
import org.bralatra.core.ShowableWidget

class AlertDialogCreator() : DialogCreator {
    override fun createDialog(
        context: Context,
        dialogUpdate: DialogUpdateContract,
        savedState: Bundle?,
        callback: DialogViewCallback
    ): ShowableWidget {
        // Throws ClassCastException for any other update type; after the cast, the update's alert
        // fields can be read directly.
        dialogUpdate as Dialogs.AlertDialog
        val alertDialogBuilder = AlertDialog.Builder(context)

        alertDialogBuilder.setTitle(dialogUpdate.title)
        alertDialogBuilder.setMessage(dialogUpdate.description)

        // A button is added only when its interaction is non-null, and each click reports that
        // interaction's own id.
        dialogUpdate.positiveText?.let { interaction ->
            alertDialogBuilder.setPositiveButton(interaction.title) { _, _ ->
                callback.onInteractionPerformed(dialogUpdate.dialogId, interaction.interactionId)
            }
        }
        dialogUpdate.neutral?.let { interaction ->
            alertDialogBuilder.setNeutralButton(interaction.title) { _, _ ->
                callback.onInteractionPerformed(dialogUpdate.dialogId, interaction.interactionId)
            }
        }
        dialogUpdate.negativeText?.let { interaction ->
            alertDialogBuilder.setNegativeButton(interaction.title) { _, _ ->
                callback.onInteractionPerformed(dialogUpdate.dialogId, interaction.interactionId)
            }
        }
        // This fires only when the dialog is cancelled, which setCancelable(false) blocks for back
        // presses and outside touches.
        alertDialogBuilder.setOnCancelListener {
            callback.onCanceledByOutside(dialogUpdate.dialogId)
        }
        alertDialogBuilder.setCancelable(dialogUpdate.isCancelable)

        // Saved state is restored onto the created dialog before it is wrapped, so a recreated
        // dialog can get back its earlier view state.
        return ShowableDialogWidget(alertDialogBuilder.create().apply { savedState?.let(::onRestoreInstanceState) })
    }
}
