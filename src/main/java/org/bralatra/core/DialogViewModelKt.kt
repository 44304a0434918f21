@file:JvmName("DialogViewModelKt")

package org.bralatra.core

/**
 * The [DialogId] used when there is no dialog.
 */
val NoDialogId: DialogId = DialogId(-1)
