/*
 * Routes each SelfCreatedDialogUpdate to the creator class the update names, creating that creator
 * reflectively once and caching it per class. Other update types throw.
 */
package org.bralatra.dialogs

import android.content.Context
import android.os.Bundle

import org.bralatra.core.DialogCreator
import org.bralatra.core.DialogUpdateContract
import org.bralatra.core.DialogViewCallback
import org.bralatra.core.ShowableWidget

open class CommonDialogCreator : DialogCreator {
    // One reflectively created creator per creator class, reused for later dialogs
    private val dialogCreatorCache = mutableMapOf<Class<out DialogCreator>, DialogCreator>()

    override fun createDialog(
        context: Context,
        dialogUpdate: DialogUpdateContract,
        savedState: Bundle?,
        callback: DialogViewCallback
    ): ShowableWidget {
        return if (dialogUpdate is SelfCreatedDialogUpdate) {
            // getOrPut builds the creator only on the first request for its class.
            dialogCreatorCache.getOrPut(dialogUpdate.dialogCreatorClass) {
                // newInstance needs a public no-argument constructor.
                dialogUpdate.dialogCreatorClass.newInstance()
            }.createDialog(context, dialogUpdate, savedState, callback)
        } else {
            throw IllegalStateException("Can no create dialog for $dialogUpdate !")
        }
    }
}
