/*
 * Describes one snackbar: its anchor view, text, duration (long by default) and optional action.
 * It names SnackbarCreator as its builder, and each instance without an explicit id draws a fresh
 * DialogId.
 */
package de.renbebex.clipboardactions.v2.dialogs

import com.google.android.material.snackbar.Snackbar
import org.bralatra.core.DialogId
import org.bralatra.dialogs.DialogInteraction
import org.bralatra.dialogs.SelfCreatedDialogUpdate

data class SnackbarMessage(override val dialogId: DialogId = DialogId.nextId(),
                           val anchoredViewId: Int,
                           val message: CharSequence,
                           val duration: Int = Snackbar.LENGTH_LONG,
                           val action: DialogInteraction? = null) : SelfCreatedDialogUpdate(dialogId, SnackbarCreator::class.java)
