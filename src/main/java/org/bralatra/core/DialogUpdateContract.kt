package org.bralatra.core

/**
 * Marks that something should be a part of dialog update
 */
interface DialogUpdateContract {

    /**
     * Every update carries its dialog's id, which view callbacks report back with events.
     */
    val dialogId: DialogId
}
