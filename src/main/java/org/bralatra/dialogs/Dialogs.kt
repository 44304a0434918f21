/*
 * Groups the dialog update types defined here.
 */
package org.bralatra.dialogs

import org.bralatra.core.DialogId

class Dialogs {
    /**
     * Names AlertDialogCreator as its creator, so CommonDialogCreator sends this update to that
     * class to be built.
     */
    data class AlertDialog(
        override val dialogId: DialogId = DialogId.nextId(),
        val title: CharSequence,
        val description: CharSequence,
        val positiveText: DialogInteraction? = null,
        val negativeText: DialogInteraction? = null,
        val neutral: DialogInteraction? = null,
        val isCancelable: Boolean = true
    ) : SelfCreatedDialogUpdate(dialogId, AlertDialogCreator::class.java)
}
