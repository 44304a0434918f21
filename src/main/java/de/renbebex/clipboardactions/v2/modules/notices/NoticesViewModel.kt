/*
 * Forwards three notices-screen clicks: the terms-revoke and more-notices clicks go to
 * SystemRepository, and the navigation click goes to NoticesChannel.
 */
package de.renbebex.clipboardactions.v2.modules.notices

import de.renbebex.clipboardactions.v2.repositories.SystemRepository
import org.bralatra.core.SingleUpdateViewModel

class NoticesViewModel(
    private val noticesChannel: NoticesChannel,
    private val systemRepository: SystemRepository
) : SingleUpdateViewModel<Any>() {

    /**
     * A new placeholder object is the only view update, because this view model never publishes
     * any other.
     */
    override val initialViewUpdate: Any = Any()

    fun onTermsRevokeClicked() {
        systemRepository.sendToAppInfoPage()
    }

    fun onMoreNoticesLinkClicked() {
        systemRepository.sendToNotices()
    }

    fun onNavigationClicked() {
        noticesChannel.onNoticesFinished()
    }
}
