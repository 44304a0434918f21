/*
 * Shows one dialog at a time. The view model keeps the current request and a callback for each
 * dialog id. showDialog stores the callback and sets the update, and the module observes it,
 * builds a widget from the param's creator class and shows it. Interactions, outside cancels and
 * dismissals all end in onDismissed, which fires the callback's onDialogRemoved and clears the
 * state if that dialog is still current.
 */
package org.bralatra.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import android.content.Context

/**
 * Shows the dialogs requested through its view model, a [DialogChannel]. It has no view of its own.
 */
class DialogModule(params: DialogParam = DialogParam()) :
    UiModule<DialogUpdateContract, DialogViewModel, DialogParam>(params) {

    private val lifecycleHandler = DialogLifecycleHandler()
    /**
     * Id of the dialog last rendered, so a value redelivered with the same id does not build a
     * second dialog.
     */
    private var shownId: DialogId? = null

    override fun getViewModelClass(params: DialogParam) = DialogViewModel::class.java

    override fun onCreateViewModel(params: DialogParam) = DialogViewModel()

    override fun attach(lifecycleOwner: LifecycleOwner?, viewModelStoreOwner: ViewModelStoreOwner, context: Context) {
        super.attach(lifecycleOwner, viewModelStoreOwner, context)
        // With a null owner nothing is observed, and the handler never learns about lifecycle
        // changes.
        lifecycleOwner?.lifecycle?.addObserver(lifecycleHandler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {}

    override fun onViewUpdate(viewUpdate: DialogUpdateContract) {
        if (viewUpdate.dialogId == shownId) return
        shownId = viewUpdate.dialogId
        // Resets before the NoDialog check, so switching to NoDialog also drops the handler's
        // previous dialog.
        lifecycleHandler.reset()
        if (viewUpdate === NoDialog) return
        val widget = params.dialogCreatorClass.newInstance().createDialog(context, viewUpdate, null, viewModel)
        if (widget is ShowableDialogWidget) {
            // Any dismiss reports to the view model. After an interaction the callback is already
            // removed, so this report does nothing more.
            widget.dialog.setOnDismissListener { viewModel.onDismissed(viewUpdate.dialogId) }
            lifecycleHandler.register(widget.dialog)
        }
        widget.show()
    }
}

/**
 * Holds the dialog to show and the callback of each shown dialog.
 */
class DialogViewModel : SingleUpdateViewModel<DialogUpdateContract>(), DialogChannel, DialogViewCallback {

    override val initialViewUpdate: DialogUpdateContract = NoDialog

    /**
     * One entry per dialog id. Showing another dialog with the same id replaces the earlier
     * callback without notifying it.
     */
    private val callbacks = mutableMapOf<DialogId, DialogCallback>()

    override fun showDialog(update: DialogUpdateContract, callback: DialogCallback): DialogControl {
        callbacks[update.dialogId] = callback
        viewUpdate = update
        return object : DialogControl {}
    }

    override fun onInteractionPerformed(dialogId: DialogId, interaction: InteractionId) {
        callbacks[dialogId]?.onDialogInteractionPerformed(interaction)
        onDismissed(dialogId)
    }

    override fun onCanceledByOutside(dialogId: DialogId) = onDismissed(dialogId)

    fun onDismissed(dialogId: DialogId) {
        // The elvis return makes each callback fire at most once. A second call for the same id
        // finds no entry and leaves viewUpdate untouched.
        callbacks.remove(dialogId)?.onDialogRemoved() ?: return
        // A newer dialog shown in the meantime stays current.
        if (viewUpdate.dialogId == dialogId) viewUpdate = NoDialog
    }
}
