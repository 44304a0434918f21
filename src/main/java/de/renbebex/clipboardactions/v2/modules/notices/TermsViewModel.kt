/*
 * Holds no state; its one action tells TermsChannel that the user accepted the terms.
 */
package de.renbebex.clipboardactions.v2.modules.notices

import org.bralatra.core.SingleUpdateViewModel

class TermsViewModel(
    private val termsChannel: TermsChannel
) : SingleUpdateViewModel<Any>() {

    override val initialViewUpdate: Any = Any()

    fun onTermsAcceptedClicked() {
        termsChannel.onTermsAccepted()
    }

}
