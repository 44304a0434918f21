/*
 * Opens a single clip's tag editor on its own, hosting EmbeddedMainUiModule for the Uri in
 * "extra_uri". It provides only the preferences, the clipboard repository and the tag-editing
 * channel. Like the main screen, it must set activityFocus before the repository is first used,
 * and it passes window focus on to that helper.
 */
package de.renbebex.clipboardactions.v2

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.edit_tags.EditTagsChannel
import de.renbebex.clipboardactions.v2.modules.embedded_tagging.EmbeddedMainParams
import de.renbebex.clipboardactions.v2.modules.embedded_tagging.EmbeddedMainUiModule
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.ContentProviderClipboardRepository

/**
 * Edits the tags of the clip in "extra_uri" on its own, as the notification's tag button asks. It
 * closes when its screen stack is empty.
 */
class TagClipActivity : AppCompatActivity(), EmbeddedDependencyProvider {

    /**
     * Lazy because the intent is not available at construction. A missing "extra_uri" throws a
     * NullPointerException on first use, which happens in onCreate.
     */
    private val module by lazy { EmbeddedMainUiModule(EmbeddedMainParams(intent.getParcelableExtra<Uri>("extra_uri")!!)) }
    private lateinit var activityFocus: ActivityFocus

    override val preferenceHelper by lazy { PreferenceHelper(this) }
    /**
     * Clipboard access waits for this window's focus through activityFocus.
     */
    override val clipboardRepository: ClipboardRepository by lazy {
        ContentProviderClipboardRepository(applicationContext, activityFocus)
    }
    override val editTagsChannel: EditTagsChannel get() = module.viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the lazy repository above can be built at any later point.
        activityFocus = ActivityFocus(window)
        super.onCreate(savedInstanceState)
        module.attach(this, this, this)
        // The view is created and initialized from the same savedInstanceState.
        val view = module.onCreateView(layoutInflater, null, savedInstanceState)
        setContentView(view)
        module.onInitView(view, savedInstanceState)
    }

    override fun onBackPressed() {
        // The module handles back first; when it returns false, the default behaviour finishes the
        // activity.
        if (!module.onBackPress()) super.onBackPressed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) activityFocus.onFocus()
    }
}
