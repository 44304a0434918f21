/*
 * Single view state: whether the confirm button is shown.
 */
package de.renbebex.clipboardactions.v2.modules.notices

data class Android10HelpViewUpdate(val showConfirmButton: Boolean)
