/*
 * Assembles the clip handlers that preferences enable and asks each for an action on a clip. The
 * handler list is built once at construction from PreferenceHelper, so preferences changed later
 * only take effect in a new factory. getClipActions then calls every handler in list order and
 * keeps the AutoTagAction results. The list order therefore sets the order of the actions
 * returned.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.ClipData
import android.content.Context

import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper


class ClipHandlerFactory(private val m_preferenceHelper: PreferenceHelper,
                         private val m_context: Context) {

    /**
     * Built during construction. The constructor properties are already assigned by then, so
     * createClipHandlers can read the preferences.
     */
    private val m_handlers: Collection<ClipHandler> = createClipHandlers()

    private fun createClipHandlers(): Collection<ClipHandler> {

        // 15 is only the initial capacity; more handlers can still be added.
        val clipHandlers = ArrayList<ClipHandler>(15)

        if (m_preferenceHelper.isPhoneActionEnabled)
            clipHandlers.add(PhoneNumberHandler())

        if (m_preferenceHelper.isUrlActionEnabled)
            clipHandlers.add(UrlHandler())

        if (m_preferenceHelper.isShortenerActionEnabled)
            clipHandlers.add(ShortenUrlHandler())

        if (m_preferenceHelper.isEmailActionEnabled)
            clipHandlers.add(EmailHandler())

        if (m_preferenceHelper.isCreateContactActionEnabled)
            clipHandlers.add(CreateContactHandler())

        if (m_preferenceHelper.isWhatsappLinkActionEnabled)
            clipHandlers.add(WhatsappLinkHandler())

        if (m_preferenceHelper.isCurrencyActionEnabled) {
            // If the currency action is enabled without a default currency, construction fails
            // with NullPointerException.
            val defaultCurrency = m_preferenceHelper.defaultCurrency ?: throw NullPointerException()
            clipHandlers.add(CurrencyHandler(
                    defaultCurrency))
        }

        if (m_preferenceHelper.isDefineActionEnabled) {
            clipHandlers.add(DefineWordHandler(m_preferenceHelper.defineSource))
        }

        if (m_preferenceHelper.isMediaShareActionEnabled)
            clipHandlers.add(MediaUrlHandler())

        if (m_preferenceHelper.isCreateEventEnabled) {
            clipHandlers.add(DateClipHandler())
        }
        if (m_preferenceHelper.isShortenerStatisticsEnabled) {
            clipHandlers.add(ShortenStatisticsUrlHandler())
        }

        // When a specific share app is set and the general share action is also enabled, two
        // ShareTextClipHandler instances are added: first one with the app, then one with null.
        val specificShareApp = m_preferenceHelper.specificShareApp

        if (specificShareApp != null && !specificShareApp.isEmpty()) {
            clipHandlers.add(ShareTextClipHandler(
                    m_preferenceHelper.specificShareApp))
        }

        if (m_preferenceHelper.isShareActionEnabled)
            clipHandlers.add(ShareTextClipHandler(null))

        if (m_preferenceHelper.isSearchActionEnabled) {
            val searchProvider = m_preferenceHelper.searchProvider
            clipHandlers.add(SearchHandler(searchProvider))
        }

        if (m_preferenceHelper.isShowOnMapActionEnabled) {
            clipHandlers.add(LocationTextClipHandler())
        }

        if (m_preferenceHelper.isTranslateActionEnabled) {
            // Like the currency branch, a missing default language makes construction throw.
            val defaultLanguage = m_preferenceHelper.defaultLanguage ?: throw NullPointerException()
            val translationProvider = m_preferenceHelper.translationProvider
            clipHandlers.add(TranslateTextClipHandler(defaultLanguage,
                    translationProvider))
        }

        if (m_preferenceHelper.isTTSEnabled)
            clipHandlers.add(TTSHandler())

        if (m_preferenceHelper.isTextToQrActionEnabled)
            clipHandlers.add(TextToQRHandler())

        // Added whatever the preferences say, and always last, so its action comes after all
        // others.
        clipHandlers.add(IbanHandler())

        return clipHandlers
    }

    /**
     * Each handler yields exactly one Action. Results that are not AutoTagAction are dropped, so
     * the list can be shorter than the handler list, and it is empty when no handler returns an
     * AutoTagAction.
     */
    fun getClipActions(clipData: ClipData): List<AutoTagAction> {
        val autoTagActions = ArrayList<AutoTagAction>()

        for (clipHandler in m_handlers) {
            val action = clipHandler.createAction(clipData, m_context)
            if (action is AutoTagAction) {
                autoTagActions.add(action)
            }
        }

        return autoTagActions
    }

}
