/*
 * Builds the list of clip handlers that the user's preferences enable, then asks each handler for
 * an action on a given clip. The constructor reads the preferences once through createClipHandlers
 * and keeps the handlers for the factory's lifetime. A preference changed later therefore only
 * takes effect in a new factory. getClipActions walks the handlers in the order they were added
 * and keeps each non-null action, so the returned list follows that same order.
 */
package de.renbebex.clipboardactions;

import android.content.ClipData;
import android.content.Context;
import android.support.annotation.NonNull;

import de.renbebex.clipboardactions.cliphandler.ClipAction;
import de.renbebex.clipboardactions.cliphandler.ClipHandler;
import de.renbebex.clipboardactions.cliphandler.CurrencyHandler;
import de.renbebex.clipboardactions.cliphandler.DateClipHandler;
import de.renbebex.clipboardactions.cliphandler.DefineWordHandler;
import de.renbebex.clipboardactions.cliphandler.EmailHandler;
import de.renbebex.clipboardactions.cliphandler.LocationTextClipHandler;
import de.renbebex.clipboardactions.cliphandler.MediaUrlHandler;
import de.renbebex.clipboardactions.cliphandler.PhoneNumberHandler;
import de.renbebex.clipboardactions.cliphandler.SearchHandler;
import de.renbebex.clipboardactions.cliphandler.ShareTextClipHandler;
import de.renbebex.clipboardactions.cliphandler.ShortenStatisticsUrlHandler;
import de.renbebex.clipboardactions.cliphandler.ShortenUrlHandler;
import de.renbebex.clipboardactions.cliphandler.TTSHandler;
import de.renbebex.clipboardactions.cliphandler.TextToQRHandler;
import de.renbebex.clipboardactions.cliphandler.TranslateTextClipHandler;
import de.renbebex.clipboardactions.cliphandler.UrlHandler;
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClipActionFactory {

    private final PreferenceHelper m_preferenceHelper;

    private final Context m_context;

    /**
     * Filled once by createClipHandlers, in a fixed order that getClipActions keeps when it
     * returns actions.
     */
    private final Collection<ClipHandler> m_handlers;


    public ClipActionFactory(@NonNull PreferenceHelper preferenceHelper,
                             @NonNull Context context) {
        m_preferenceHelper = preferenceHelper;
        m_context = context;
        // Must run after m_preferenceHelper is assigned, because createClipHandlers reads that
        // field; moving this line above it would dereference null.
        m_handlers = createClipHandlers();
    }

    private Collection<ClipHandler> createClipHandlers() {
        // Fifteen is only the starting capacity; the ArrayList grows if more handlers are enabled,
        // and up to sixteen can be added below.
        Collection<ClipHandler> handlers = new ArrayList<>(15);

        if (m_preferenceHelper.isPhoneActionEnabled()) {
            handlers.add(new PhoneNumberHandler());
        }
        if (m_preferenceHelper.isUrlActionEnabled()) {
            handlers.add(new UrlHandler());
        }
        if (m_preferenceHelper.isShortenerActionEnabled()) {
            handlers.add(new ShortenUrlHandler());
        }
        if (m_preferenceHelper.isEmailActionEnabled()) {
            handlers.add(new EmailHandler());
        }
        if (m_preferenceHelper.isCurrencyActionEnabled()) {
            // Settings such as the default currency are read now and passed into the handler, so
            // that handler keeps the value it got at construction.
            handlers.add(new CurrencyHandler(m_preferenceHelper.getDefaultCurrency()));
        }
        if (m_preferenceHelper.isDefineActionEnabled()) {
            handlers.add(new DefineWordHandler(m_preferenceHelper.getDefineSource()));
        }
        if (m_preferenceHelper.isMediaShareActionEnabled()) {
            handlers.add(new MediaUrlHandler());
        }
        if (m_preferenceHelper.isCreateEventEnabled()) {
            handlers.add(new DateClipHandler());
        }
        if (m_preferenceHelper.isShortenerStatisticsEnabled()) {
            handlers.add(new ShortenStatisticsUrlHandler());
        }
        // Two share handlers can coexist: one bound to the chosen app whenever one is set, and a
        // general one (null app) when sharing is enabled, giving two share actions for the same
        // clip.
        if (m_preferenceHelper.getSpecificShareApp() != null) {
            handlers.add(new ShareTextClipHandler(m_preferenceHelper.getSpecificShareApp()));
        }
        if (m_preferenceHelper.isShareActionEnabled()) {
            handlers.add(new ShareTextClipHandler(null));
        }
        if (m_preferenceHelper.isSearchActionEnabled()) {
            handlers.add(new SearchHandler(m_preferenceHelper.getSearchProvider()));
        }
        if (m_preferenceHelper.isShowOnMapActionEnabled()) {
            handlers.add(new LocationTextClipHandler());
        }
        if (m_preferenceHelper.isTranslateActionEnabled()) {
            handlers.add(new TranslateTextClipHandler(m_preferenceHelper.getDefaultLanguage(),
                    m_preferenceHelper.getTranslationProvider()));
        }
        if (m_preferenceHelper.isTTSEnabled()) {
            handlers.add(new TTSHandler());
        }
        if (m_preferenceHelper.isTextToQrActionEnabled()) {
            handlers.add(new TextToQRHandler());
        }
        return handlers;
    }

    /**
     * Never null: the result is empty when no handler is enabled or none accepts the clip.
     */
    @NonNull
    public List<ClipAction> getClipActions(@NonNull ClipData clipData) {

        List<ClipAction> actions = new ArrayList<>();

        for (ClipHandler handler : m_handlers) {
            // Each handler decides on its own whether the clip suits it; a null result means no
            // action from that handler.
            ClipAction action = handler.createAction(clipData, m_context);
            if (action != null) {
                actions.add(action);
            }
        }

        return actions;
    }
}
