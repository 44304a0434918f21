/*
 * Hosts MainUiModule as the app's main screen and serves as the dependency provider for its
 * modules, through both provider interfaces. Repositories are created lazily on first access.
 * Every channel getter returns the module's current viewModel, so navigation requests go back to
 * the module itself. The lifecycle callbacks, back presses, activity results and window focus are
 * forwarded to the module or to ActivityFocus. onCreate must set activityFocus before anything
 * reads clipboardRepository, because that repository is built from it.
 */
package de.renbebex.clipboardactions.v2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardListChannel
import de.renbebex.clipboardactions.v2.modules.edit.EditClipChannel
import de.renbebex.clipboardactions.v2.modules.edit_tags.EditTagsChannel
import de.renbebex.clipboardactions.v2.modules.main.MainUiModule
import de.renbebex.clipboardactions.v2.modules.notices.Android10HelpChannel
import de.renbebex.clipboardactions.v2.modules.notices.NoticesChannel
import de.renbebex.clipboardactions.v2.modules.notices.TermsChannel
import de.renbebex.clipboardactions.v2.modules.settings.SettingsChannel
import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentChannel
import de.renbebex.clipboardactions.v2.repositories.AndroidSystemRepository
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.ContentProviderClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.InappPurchaseRepository
import de.renbebex.clipboardactions.v2.repositories.SettingKeys
import de.renbebex.clipboardactions.v2.repositories.SettingsRepository
import de.renbebex.clipboardactions.v2.repositories.SystemRepository
import de.renbebex.clipboardactions.v2.repositories.SystemSettingRepository
import org.bralatra.core.OnActivityResult
import org.bralatra.core.RequestedResult

/**
 * The launcher: hosts the main screen stack and provides the dependencies of its modules.
 */
class MainActivity : AppCompatActivity(), MainDependencyProvider, EmbeddedDependencyProvider {

    /**
     * Created together with the activity. Its viewModel backs every channel getter below.
     */
    private val module = MainUiModule()
    /**
     * Set first in onCreate; reading it any earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activityFocus: ActivityFocus

    override val preferenceHelper by lazy { PreferenceHelper(this) }
    /**
     * Built with the application context and the window-focus helper, so clipboard access can wait
     * for focus.
     */
    override val clipboardRepository: ClipboardRepository by lazy {
        ContentProviderClipboardRepository(applicationContext, activityFocus)
    }
    override val systemRepository: SystemRepository by lazy { AndroidSystemRepository(this) }
    override val settingsRepository: SettingsRepository by lazy {
        // The anonymous subclass supplies this activity and opens the overlay-permission screen
        // for this app's own package.
        object : SystemSettingRepository(this) {
            override val activity = this@MainActivity

            override fun startDrawOverAppsSettings() {
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            }
        }
    }
    override val settingsKeys by lazy { SettingKeys(this) }
    override val inappPurchaseRepository by lazy { InappPurchaseRepository(this) }
    /**
     * These are getters, not stored values, so each read returns module.viewModel as it is at that
     * moment.
     */
    override val clipboardListChannel: ClipboardListChannel get() = module.viewModel
    override val editClipChannel: EditClipChannel get() = module.viewModel
    override val android10HelpChannel: Android10HelpChannel get() = module.viewModel
    override val noticesChannel: NoticesChannel get() = module.viewModel
    override val termsChannel: TermsChannel get() = module.viewModel
    override val settingsChannel: SettingsChannel get() = module.viewModel
    override val supportDevelopmentChannel: SupportDevelopmentChannel get() = module.viewModel
    override val editTagsChannel: EditTagsChannel get() = module.viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so anything that touches clipboardRepository during the
        // framework's restore finds the focus helper.
        activityFocus = ActivityFocus(window)
        super.onCreate(savedInstanceState)
        module.attach(this, this, this)
        // State is restored before the view is created, so the view is built from the restored
        // state.
        savedInstanceState?.let { module.onRestore(it) }
        // A null view from the module fails here with a NullPointerException.
        val view = module.onCreateView(layoutInflater, null, savedInstanceState)!!
        setContentView(view)
        module.onInitView(view, savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is stored first, so the module reads it through getIntent when it is
        // notified.
        setIntent(intent)
        module.onNewIntent()
    }

    override fun onBackPressed() {
        // The module decides first; the default back behaviour runs only when the module returns
        // false.
        if (!module.onBackPress()) super.onBackPressed()
    }

    @Deprecated("forwarded to the modules as a RequestedResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is wrapped with its request code, so the module can route it to whoever made
        // the request.
        module.deliverResult(RequestedResult(requestCode, OnActivityResult(requestCode, resultCode, data)))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The module's state is written into the same bundle after the framework's own state.
        module.onSave(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only gaining focus is reported; losing focus is ignored.
        if (hasFocus) activityFocus.onFocus()
    }
}
