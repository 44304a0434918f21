/*
 * Single callback passed into NoticesViewModel by NoticesUiModule.
 */
package de.renbebex.clipboardactions.v2.modules.notices

interface NoticesChannel {
    fun onNoticesFinished()
}
