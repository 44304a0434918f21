/*
 * Adapts a built Snackbar to ShowableWidget, so show() simply displays it.
 */
package de.renbebex.clipboardactions.v2.dialogs

import com.google.android.material.snackbar.Snackbar
import org.bralatra.core.ShowableWidget

class SnackbarShowableWidget(private val snackbar: Snackbar) : ShowableWidget {
    override fun show() {
        snackbar.show()
    }

}
