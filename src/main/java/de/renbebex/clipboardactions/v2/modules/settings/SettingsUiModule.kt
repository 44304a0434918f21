/*
 * Renders the settings preference screen from R.xml.v2_preferences and keeps it in step with
 * SettingsViewModel. Once the preferences are created, rows that do not suit the running Android
 * version are removed. onInitView sets the toolbar title and back navigation. Each
 * SettingsViewUpdate then sets the two toggle states, swaps the donation row layout, and shows or
 * hides the progress overlay. A DialogModule listed in supportModules supplies the dialog view
 * model that SettingsViewModel receives.
 */
package de.renbebex.clipboardactions.v2.modules.settings

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceScreen
import androidx.preference.TwoStatePreference
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.utils.aboveAndroid9
import de.renbebex.clipboardactions.utils.belowAndroid10
import de.renbebex.clipboardactions.utils.belowAndroidO
import de.renbebex.clipboardactions.v2.mainDependencies
import de.renbebex.clipboardactions.v2.modules.main.PreferenceCompositeUiModule
import de.renbebex.clipboardactions.v2.modules.main.PreferenceUiContract
import de.renbebex.clipboardactions.v2.modules.main.SettingsParams
import org.bralatra.core.DialogModule
import org.bralatra.core.UiModule

class SettingsUiModule(params: SettingsParams) :
        PreferenceCompositeUiModule<SettingsViewUpdate, SettingsViewModel, SettingsParams>(params) {
    /**
     * Set in onInitView and read by onViewUpdate for the progress layout, so onViewUpdate must not
     * run before onInitView.
     */
    private lateinit var view: View
    /**
     * Created together with this module so its viewModel can be passed into SettingsViewModel.
     */
    private val dialogModule = DialogModule()

    override val supportModules: Set<UiModule<*, *, *>> = setOf(dialogModule)

    /**
     * Lazy, so context.mainDependencies() is first called when a key is needed, not when the
     * module is constructed.
     */
    private val settingsKeys by lazy {
        context.mainDependencies().settingsKeys
    }

    override fun getViewModelClass(params: SettingsParams) = SettingsViewModel::class.java

    override val preferenceCreator: PreferenceUiContract.PreferenceCreator
        get() = PreferenceUiContract.PreferenceCreator.Resource {  _,_ -> R.xml.v2_preferences}

    override fun onViewUpdate(viewUpdate: SettingsViewUpdate) {
        // The cast requires this key to name a TwoStatePreference, or it throws. A key that is not
        // found, for example one removed on older Android versions, is skipped by the safe call.
        findPreference(settingsKeys.KEY_CONTEXT_SERVICE)?.let {
            (it as TwoStatePreference).isChecked =
                    viewUpdate.isAccessibilityServiceRunning
        }

        findPreference(settingsKeys.KEY_DRAW_OVER_APPS_PERMISSION)?.let {
            (it as TwoStatePreference).isChecked =
                    viewUpdate.isDrawOverAppsEnabled
        }

        findPreference(settingsKeys.KEY_PLEASE_DONATE)?.let {
            // Swapping the layout resource switches between the thank-you row for supporters and
            // the please-donate row for everyone else.
            it.layoutResource = when {
                viewUpdate.isSupporter -> R.layout.preference_thanks_for_donating
                else -> R.layout.preference_please_donate
            }
        }

        // GONE, not INVISIBLE, so the overlay takes no layout space when loading is false.
        view.findViewById<FrameLayout>(R.id.progress_layout).visibility =
            if (viewUpdate.isLoading) View.VISIBLE else View.GONE
    }

    override fun onCreateViewModel(params: SettingsParams): SettingsViewModel {
        val providers = context.mainDependencies()

        // The argument order must match SettingsViewModel's constructor. The dialog view model
        // comes from the local dialogModule, not from the dependency container.
        return SettingsViewModel(
            providers.settingsChannel,
            providers.settingsKeys,
            providers.settingsRepository,
            providers.clipboardRepository,
            providers.preferenceHelper,
            dialogModule.viewModel
        )
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        this.view = view
        with(getPreferenceScreen().title) {
            // A null or empty screen title falls back to preference_root_screen_title, so an
            // untitled screen still gets a toolbar title.
            val toolbarTitle = this.takeIf { it?.isNotEmpty() == true } ?: context.getString(R.string.preference_root_screen_title)
            view.findViewById<Toolbar>(R.id.toolbar).title = toolbarTitle
        }

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_left)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            viewModel.onNavigationClicked()
        }
    }

    override fun onPreferencesCreated(preferenceScreen: PreferenceScreen) {
        // Clears any dependency on the screen itself, so its enabled state does not follow another
        // preference.
        preferenceScreen.dependency = null

        // Handles four rows here: three are removed and the pin-notification row is freed from its
        // dependency. A missing key is a no-op each time.
        aboveAndroid9 {
            findPreference(settingsKeys.KEY_BACKGROUND_BEHAVIOUR)?.also { preference ->
                preferenceScreen.removePreference(preference)
            }
            findPreference(settingsKeys.KEY_PIN_NOTIFICATION)?.also {
                // Its enabled state no longer follows another preference.
                it.dependency = null
            }
            findPreference(settingsKeys.KEY_FOREGROUND_NOTIFICATION)?.also { preference ->
                preferenceScreen.removePreference(preference)
            }
            findPreference(settingsKeys.KEY_DELETE_CONTROL)?.also { preference ->
                preferenceScreen.removePreference(preference)
            }
        }

        belowAndroid10 {
            findPreference(settingsKeys.KEY_AUTO_COPY_ANDROID10)?.also { preference ->
                preferenceScreen.removePreference(preference)
            }
        }

        // Removes the draw-over-apps row and both paste-suggestion entries. After that,
        // onViewUpdate's findPreference finds no draw-over-apps row and skips setting that toggle.
        belowAndroidO {
            findPreference(settingsKeys.KEY_DRAW_OVER_APPS_PERMISSION)?.also {
                preferenceScreen.removePreference(it)
            }
            findPreference(settingsKeys.KEY_PASTE_SUGGESTIONS)?.also { preference ->
                preferenceScreen.removePreference(preference)
            }
            findPreference(settingsKeys.KEY_PASTE_SUGGESTIONS_SCREEN)?.also { preference ->
                preferenceScreen.removePreference(preference)
            }
        }


    }

}
