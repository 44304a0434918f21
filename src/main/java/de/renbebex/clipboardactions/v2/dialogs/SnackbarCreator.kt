/*
 * Builds a Material Snackbar from a SnackbarMessage and wraps it in a SnackbarShowableWidget. The
 * snackbar's dismissal is reported back through the given DialogViewCallback, either as a cancel
 * or as the message's action interaction.
 */
package de.renbebex.clipboardactions.v2.dialogs

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import org.bralatra.core.DialogCreator
import org.bralatra.core.DialogUpdateContract
import org.bralatra.core.DialogViewCallback
import org.bralatra.core.ShowableWidget

class SnackbarCreator : DialogCreator {
    override fun createDialog(context: Context, dialogUpdate: DialogUpdateContract, savedState: Bundle?, callback: DialogViewCallback): ShowableWidget {
        if (context !is Activity) {
            throw RuntimeException("context is not an Activity, it is not possible to attach the Snackbar Message")
        }
        // Any other kind of update fails this cast with a ClassCastException.
        val message = dialogUpdate as SnackbarMessage

        val snackBar = Snackbar.make(context.findViewById(message.anchoredViewId), message.message, message.duration)

        // The click handler does nothing, because tapping the action dismisses the snackbar and
        // onDismissed reports it.
        message.action?.let { action ->
            snackBar.setAction(action.title) { }
        }
        snackBar.setCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                // Only an action-button dismissal counts as an interaction, while timeouts and
                // swipes report a cancel.
                if (event != DISMISS_EVENT_ACTION) {
                    callback.onCanceledByOutside(message.dialogId)
                } else {
                    // The `!!` holds because the action event can fire only if an action was set
                    // above.
                    callback.onInteractionPerformed(message.dialogId, message.action!!.interactionId)
                }
            }
        })
        return SnackbarShowableWidget(snackBar)
    }
}
