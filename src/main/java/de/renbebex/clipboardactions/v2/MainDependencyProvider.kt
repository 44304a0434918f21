/*
 * Lists the shared objects that the main screen's modules read: the preferences, five
 * repositories, and the channels that modules use to ask for navigation. MainActivity implements
 * it by creating the repositories lazily and returning its single module view model for every
 * channel.
 */
package de.renbebex.clipboardactions.v2

import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardListChannel
import de.renbebex.clipboardactions.v2.modules.edit.EditClipChannel
import de.renbebex.clipboardactions.v2.modules.notices.Android10HelpChannel
import de.renbebex.clipboardactions.v2.modules.notices.NoticesChannel
import de.renbebex.clipboardactions.v2.modules.notices.TermsChannel
import de.renbebex.clipboardactions.v2.modules.settings.SettingsChannel
import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentChannel
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.InappPurchaseRepository
import de.renbebex.clipboardactions.v2.repositories.SettingKeys
import de.renbebex.clipboardactions.v2.repositories.SettingsRepository
import de.renbebex.clipboardactions.v2.repositories.SystemRepository

/**
 * Obtained through Context.mainDependencies(), which throws a RuntimeException if the Context does
 * not implement this.
 */
interface MainDependencyProvider {
    val preferenceHelper: PreferenceHelper
    /**
     * In MainActivity this repository depends on the window-focus helper, so it is first usable
     * after onCreate.
     */
    val clipboardRepository: ClipboardRepository
    val systemRepository: SystemRepository
    val settingsRepository: SettingsRepository
    val settingsKeys: SettingKeys
    /**
     * Built for the activity, because the purchase flow is started from an activity.
     */
    val inappPurchaseRepository: InappPurchaseRepository
    /**
     * The channels are read through getters and are not cached by MainActivity; modules should
     * read them when they need them.
     */
    val clipboardListChannel: ClipboardListChannel
    val editClipChannel: EditClipChannel
    val android10HelpChannel: Android10HelpChannel
    val noticesChannel: NoticesChannel
    val termsChannel: TermsChannel
    val settingsChannel: SettingsChannel
    val supportDevelopmentChannel: SupportDevelopmentChannel
}
