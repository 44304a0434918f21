package org.bralatra.core

/**
 * Make requests to show dialog with [DialogUpdateContract].
 */
interface DialogChannel {

    /**
     * Shows the dialog based on [DialogUpdateContract]. [callback] is used to deliver events, e.g., some interaction was performed,
     * or the dialog was removed.
     *
     * @return [DialogControl] for the shown dialog
     */
    fun showDialog(update: DialogUpdateContract, callback: DialogCallback): DialogControl
}
