package org.bralatra.core

import android.content.Context
import android.os.Bundle

/**
 * Widget API on how to implement custom dialogs
 */
interface DialogCreator {

    /**
     * Initialize your dialog here in accordance with given [dialogUpdate].
     *
     * @param context to be able to create widgets
     * @param dialogUpdate all data which will be shown in dialog
     * @param savedState previously saved state of the dialog
     * @param callback to report interactions and cancellation
     */
    fun createDialog(
        context: Context,
        dialogUpdate: DialogUpdateContract,
        savedState: Bundle?,
        callback: DialogViewCallback
    ): ShowableWidget
}
