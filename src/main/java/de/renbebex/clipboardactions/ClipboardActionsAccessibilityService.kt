/*
 * Runs the accessibility service that watches UI events for copy actions and feeds paste
 * suggestions. Each event can start ClipboardActionService when the foreground package changes. It
 * also goes to a copy detector, whose positive result opens ChangeClipboardActivity, and to the
 * suggestion view model. Settings come from a PreferenceHelper whose override bundle is filled
 * from start-command extras.
 */
package de.renbebex.clipboardactions

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.AccessibilityServiceDependencyProvider
import de.renbebex.clipboardactions.v2.ViewFocus
import de.renbebex.clipboardactions.v2.modules.suggestions.AccessibilityRepository
import de.renbebex.clipboardactions.v2.modules.suggestions.SuggestionUiModule
import de.renbebex.clipboardactions.v2.modules.suggestions.SuggestionsParams
import de.renbebex.clipboardactions.v2.repositories.AndroidSystemRepository
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.ContentProviderClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.SystemRepository

import java.util.Locale

class ClipboardActionsAccessibilityService :
    LifecycleAccessibilityService<SuggestionsParams, SuggestionUiModule>(),
    AccessibilityServiceDependencyProvider {

    /**
     * Lazy, so the helper is built on first use after construction; an eager initializer here
     * would run before preferenceBundle below is assigned and would get null.
     */
    override val preferenceHelper: PreferenceHelper by lazy {
        PreferenceHelper(this, preferenceBundle)
    }
    override val systemRepository: SystemRepository by lazy {
        AndroidSystemRepository(this)
    }
    /**
     * Collects extras from every start command: keys sent later replace earlier ones, and other
     * keys stay.
     */
    private val preferenceBundle = Bundle()

    /**
     * Assigned in onCreate, which the system calls before delivering events; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var copyDetection: CopyDetection

    override val uiModuleParam: SuggestionsParams = SuggestionsParams()
    override val clipboardRepository: ClipboardRepository by lazy {
        ContentProviderClipboardRepository(this, object : ViewFocus {
            override fun executeWhenFocused(func: () -> Unit) {}
        })
    }
    /**
     * Exposes this service's input-focus lookup and active window root to the suggestion module.
     */
    override val accessibilityRepository: AccessibilityRepository by lazy {
        object : AccessibilityRepository {
            override fun findInputFocus(): AccessibilityNodeInfo? {
                return findFocus(AccessibilityNodeInfo.FOCUS_INPUT)
            }

            override fun rootInActiveWindow(): AccessibilityNodeInfo? {
                return rootInActiveWindow
            }

        }
    }

    /**
     * Copies the current configuration, sets the locale on the copy and reads resources through a
     * context built from it, so this service's own resources stay unchanged.
     */
    private fun getLocalizedResources(context: Context, desiredLocale: Locale?): Resources {
        val conf = Configuration(context.resources.configuration)
        conf.setLocale(desiredLocale)
        val localizedContext = context.createConfigurationContext(conf)
        return localizedContext.resources
    }

    /**
     * Reads one string resource as translated for each available locale. Locales lacking it yield
     * null and are dropped, and the set removes repeats, so many locales sharing one translation
     * count once.
     */
    private fun getAllWords(stringId: Int): Set<String> {
        return Locale.getAvailableLocales()
            .map {
                try {
                    getLocalizedResources(this, it).getString(stringId)
                } catch (e: Resources.NotFoundException) {
                    null
                }
            }.filterNotNull().toSet()
    }

    @SuppressLint("LongLogTag")
    override fun onCreate() {
        try {
            super.onCreate()
            // allCopyStrings lives in the companion, so the scan over all locales runs once per
            // process even if the service is created again.
            if (allCopyStrings.isEmpty()) {
                allCopyStrings = getAllWords(android.R.string.copy)
            }

            // The detector gets both the word for copy in the current language and all its
            // translations.
            val copyString = resources.getString(android.R.string.copy)

            copyDetection = CompositeCopyDetection(
                ClickOnCopyButtonCopyDetection(
                    copyString,
                    allCopyStrings
                )
            )

            Log.d(LOG_TAG, "Start Accessibility Service")
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "$LOG_TAG onCreate crash beacue: ", t)
            throw RuntimeException("$LOG_TAG onCreate crash beacue: ", t)
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        Log.d("$LOG_TAG${this.hashCode()}", "$event")

        if (event == null) {
            return
        }

        // Only window state changes can start ClipboardActionService, and startService below
        // further limits that to changes of package.
        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            startService(event.packageName, event.className)
        }

        val className = event.className
        val packageName = event.packageName
        // Null or blank names become empty strings, so the blacklist check always gets non-null
        // values.
        val source = Source(
            if (className.isNullOrBlank()) "" else className.toString(),
            if (packageName.isNullOrBlank()) "" else packageName.toString()
        )

        if (
            preferenceHelper.isAndroid10AutoDetectionEnabled &&
            !Source.isBlacklisted(preferenceHelper, source)

        ) {
            // Reading the active window root can throw NullPointerException, which is treated as
            // having no root.
            val root = try {
                rootInActiveWindow
            } catch (e: NullPointerException) {
                null
            }

            copyDetection.addEvent(event, root)

            // Resetting before launching the activity keeps the same detection from firing again
            // on the next event.
            if (copyDetection.hasCopied()) {
                copyDetection.reset()
                val intent =
                    Intent(applicationContext, ChangeClipboardActivity::class.java)
                // NEW_TASK is needed to start an activity from a service context; together with
                // MULTIPLE_TASK each detected copy opens a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                startActivity(intent)
            }
        }

        // Checks the blacklist with isOutgoing = false, unlike the copy check above, which uses
        // the default.
        if (
            preferenceHelper.isPasteSuggestionEnabled &&
            !Source.isBlacklisted(preferenceHelper, source, isOutgoing = false)
        ) {
            m_mainUiModule.viewModel.onNewEvent(event)
        }
    }

    /**
     * Package of the last window change. It starts as null, so window changes from A, A, then B
     * start the service twice, once for A and once for B.
     */
    private var lastPackageName: CharSequence? = null
    private fun startService(packageName: CharSequence?, className: CharSequence?) {
        if (lastPackageName != packageName) {
            lastPackageName = packageName

            val serviceIntent = Intent(
                this,
                ClipboardActionService::class.java
            ).apply {
                putExtra(RestartReceiver.EXTRA_ACTION, "ACCESSIBILITY")
                putExtra(EXTRA_SOURCE_PACKAGE_NAME, packageName)
                putExtra(EXTRA_SOURCE_CLASS_NAME, className)
            }

            startService(serviceIntent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            updatePreferenceBundle(intent)
            return super.onStartCommand(intent, flags, startId)
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "$LOG_TAG onStartCommand crash because: ", t)
            throw RuntimeException("$LOG_TAG onStartCommand crash because: ", t)
        }
    }

    private fun updatePreferenceBundle(intent: Intent?) {
        intent?.extras?.let {
            preferenceBundle.putAll(it)
            preferenceHelper.setOverrideBundle(preferenceBundle)
        }

        // Runs even when the intent has no extras, so every start command makes the view model
        // re-read preferences.
        m_mainUiModule.viewModel.onChangedPreferences()
    }

    override fun onInterrupt() {}

    companion object {
        private val LOG_TAG: String = ClipboardActionsAccessibilityService::class.java.simpleName
        val EXTRA_SOURCE_PACKAGE_NAME = "extra_sourcePackageName"
        val EXTRA_SOURCE_CLASS_NAME = "extra_sourceClassName"
        private var allCopyStrings: Set<CharSequence> = emptySet()
    }
}
