package org.bralatra.core

/**
 * A [DialogUpdate] for no dialog.
 */
public object NoDialog : DialogUpdate(NoDialogId)
