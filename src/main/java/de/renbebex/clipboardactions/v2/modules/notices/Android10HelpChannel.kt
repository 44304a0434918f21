/*
 * Callback that Android10HelpViewModel invokes on confirm and on back navigation.
 */
package de.renbebex.clipboardactions.v2.modules.notices

interface Android10HelpChannel {
    fun android10HelpConfirmed()
}
