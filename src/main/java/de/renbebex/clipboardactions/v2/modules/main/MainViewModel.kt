/*
 * Turns every navigation callback from the list, edit, tags, settings, notices, terms, Android 10
 * help and support channels into one of three calls on the inherited screen stack: pushUpdate with
 * a params object, popOnce, or resetUpdate. Flags in PreferenceHelper decide the first screen and
 * where accepting the terms leads.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.net.Uri

import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardListChannel
import de.renbebex.clipboardactions.v2.modules.edit.EditClipChannel
import de.renbebex.clipboardactions.v2.modules.edit_tags.EditTagsChannel
import de.renbebex.clipboardactions.v2.modules.notices.Android10HelpChannel
import de.renbebex.clipboardactions.v2.modules.notices.NoticesChannel
import de.renbebex.clipboardactions.v2.modules.notices.TermsChannel
import de.renbebex.clipboardactions.v2.modules.settings.SettingsChannel
import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentChannel

import org.bralatra.core.ScreenStackViewModel
import org.bralatra.core.ScreenUpdate

class MainViewModel(
    params: MainParams,
    private val preferenceHelper: PreferenceHelper
) : ScreenStackViewModel(), ClipboardListChannel, EditClipChannel, SupportDevelopmentChannel,
    SettingsChannel, Android10HelpChannel, NoticesChannel, TermsChannel, EditTagsChannel {

    /**
     * Opens a clip given by Uri as an existing clip, with the new-clip flag set to false;
     * showClipItem lets the caller choose the flag instead.
     */
    fun showClip(data: Uri) {
        this.pushUpdate(EditClipParams(data, false))
    }

    /**
     * A null Uri paired with true stands for a clip that has not been created yet.
     */
    override fun createNewClip() =
        this.pushUpdate(EditClipParams(null, true))

    override fun showClipItem(clipUri: Uri, newClip: Boolean) =
        this.pushUpdate(EditClipParams(clipUri, newClip))

    override fun finishEdit() =
        this.popOnce()

    override fun editTags(uri: Uri) =
        this.pushUpdate(EditTagsParams(uri))

    override fun finishEditTags() =
        this.popOnce()

    override fun supportDevelopment() =
        this.pushUpdate(SupportDevelopmentParams())

    override fun finishSupportDevelopment() =
        this.popOnce()

    override fun settings(key: String?) =
        pushUpdate(SettingsParams(key))

    /**
     * Computed on each read, with the terms checked first. Terms not yet accepted give TermsParams
     * even when the Android 10 dialog is also due. Accepted terms with the dialog due give
     * Android10HelpParams(true). Otherwise the clipboard list is shown.
     */
    override val initialScreen: ScreenUpdate
        get() = with(preferenceHelper) {
            ScreenUpdate(
                when {
                    !isAcceptedTerms -> TermsParams()
                    shouldShowAndroid10Dialog -> Android10HelpParams(true)
                    else -> ClipboardListParams()
                }
            )
        }

    override fun goToNextPreference(preferenceKey: String) {
        pushUpdate(SettingsParams(preferenceKey))
    }

    override fun finishPreference() {
        popOnce()
    }

    override fun android10Help() {
        pushUpdate(Android10HelpParams(false))
    }

    override fun android10HelpConfirmed() {
        resetUpdate(ClipboardListParams())
    }

    override fun notices() {
        pushUpdate(NoticesParams())
    }

    override fun onNoticesFinished() {
        popOnce()
    }

    override fun onTermsAccepted() {
        // Acceptance is stored before the dialog flag is read; then the same second check as in
        // initialScreen picks the next screen.
        preferenceHelper.acceptTerms()
        if (preferenceHelper.shouldShowAndroid10Dialog) {
            // Either next screen replaces the accepted terms.
            resetUpdate(Android10HelpParams(true))
        } else {
            resetUpdate(ClipboardListParams())
        }
    }

}
