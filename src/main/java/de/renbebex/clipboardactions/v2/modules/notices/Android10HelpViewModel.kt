/*
 * View model with one fixed state taken from params.needConfirmation; both user actions report to
 * the help channel.
 */
package de.renbebex.clipboardactions.v2.modules.notices

import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.main.Android10HelpParams

import org.bralatra.core.SingleUpdateViewModel

class Android10HelpViewModel(
    private val params: Android10HelpParams,
    private val preferenceHelper: PreferenceHelper,
    private val android10HelpChannel: Android10HelpChannel
): SingleUpdateViewModel<Android10HelpViewUpdate>() {
    /**
     * Runs when the view model is constructed, so merely showing the screen clears the flag before
     * any confirmation.
     */
    init {
        preferenceHelper.shouldShowAndroid10Dialog = false
    }
    override val initialViewUpdate: Android10HelpViewUpdate = Android10HelpViewUpdate(
        showConfirmButton = params.needConfirmation)

    fun onAndroid10ConfirmClicked() {
        android10HelpChannel.android10HelpConfirmed()
    }

    /**
     * Navigating back is reported exactly like pressing confirm.
     */
    fun onNavigationClicked() {
        android10HelpChannel.android10HelpConfirmed()
    }
}
