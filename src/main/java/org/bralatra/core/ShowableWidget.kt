package org.bralatra.core

import android.app.Dialog

/**
 * What a [DialogCreator] builds.
 */
interface ShowableWidget {
    fun show()
}

/**
 * A [ShowableWidget] that is an Android [Dialog], which the dialog module hides, shows and dismisses
 * with the lifecycle.
 */
class ShowableDialogWidget(val dialog: Dialog) : ShowableWidget {
    override fun show() = dialog.show()
}
