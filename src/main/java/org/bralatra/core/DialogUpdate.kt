package org.bralatra.core

/**
 * Create an instance of the class to pass all necessary data to [DialogChannel.showDialog]
 *
 * @param dialogId identifies the dialog
 */
abstract class DialogUpdate(override val dialogId: DialogId) : DialogUpdateContract
