/*
 * Ties one registered Dialog to a lifecycle: it hides the dialog on stop, shows it again on start,
 * and dismisses it on destroy or reset.
 */
package org.bralatra.core

import android.app.Dialog

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class DialogLifecycleHandler : LifecycleObserver {

    var dialog: Dialog? = null
        /**
         * Before a new dialog is stored, the old one has its dismiss listener cleared and is then
         * dismissed, so that listener does not run.
         */
        private set(value) {
            field?.apply {
                setOnDismissListener(null)
                dismiss()
            }
            field = value
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        dialog?.hide()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        dialog?.show()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyView() {
        dialog ?: return

        dialog = null
    }

    fun reset() {
        dialog = null
    }

    fun register(dialog: Dialog) {
        this.dialog = dialog
    }
}
