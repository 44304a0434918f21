/*
 * Connects the settings screens to the Android system. It checks the overlay, battery-optimization
 * and accessibility state, and starts, stops or pushes preference changes to the clipboard and
 * accessibility services as Intent extras. It also exports and imports the clip database and opens
 * system settings pages. Subclasses supply the Activity that is used for content resolving, file
 * picking and the application context. Import takes two calls: startRequestingFileForImport opens
 * a chooser, and the Uri the activity gets back is passed to restoreBackup, which restores on
 * bgDispatcher, shows a toast with the count and reports through the callback.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityManager
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData

import de.renbebex.clipboardactions.ClipboardActionService
import de.renbebex.clipboardactions.ClipboardActionsAccessibilityService
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.utils.backupDatabase
import de.renbebex.clipboardactions.utils.restoreDatabaseFromBackup
import de.renbebex.clipboardactions.v2.bgDispatcher
import de.renbebex.clipboardactions.v2.launch
import de.renbebex.clipboardactions.v2.repositories.SettingsRepository.PreferenceChange

import java.io.FileNotFoundException
import java.io.InputStream
import java.io.Serializable

import kotlinx.coroutines.withContext

abstract class SystemSettingRepository(private val context: Context) : SettingsRepository {

    /**
     * Supplied by the subclass; backup import, export and file picking all go through it rather
     * than through the constructor context.
     */
    abstract val activity: Activity

    private val logTag = SystemSettingRepository::class.java.simpleName

    override fun isDrawOverAppsPermissionGranted(): Boolean {
        // Before API 23 the overlay permission is granted at install time, so there is nothing to
        // check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else {
            true
        }
    }

    override fun toggleService() {
        val clipboardServiceIntent =
            Intent(context, ClipboardActionService::class.java)
        val accessibilityServiceIntent =
            Intent(context, ClipboardActionsAccessibilityService::class.java)
        // ServiceActions decides the direction: when it says the service should run, only the
        // clipboard service is started; otherwise both services are stopped.
        if (ServiceActions.isStartService(context)) {
            context.startService(clipboardServiceIntent)
        } else {
            context.stopService(clipboardServiceIntent)
            context.stopService(accessibilityServiceIntent)
        }
    }

    override fun changedPreferences(): LiveData<PreferenceChange> =
        PreferenceChangeLiveData(PreferenceHelper.getDefaultSharedPreferences(context))

    override fun updateService(key: String, value: PreferenceValue?) {
        val updateServiceIntent = Intent(context, ClipboardActionService::class.java)
        // The value's type picks the putExtra overload; for null, the cast to Serializable? picks
        // one overload, so the key is still present with a null value.
        when (value) {
            is PreferenceValue.Boolean -> updateServiceIntent.putExtra(key, value.boolean)
            is PreferenceValue.Serializable -> updateServiceIntent.putExtra(key, value.serializable)
            null -> updateServiceIntent.putExtra(key, null as Serializable?)
        }

        if (ServiceActions.isStartService(context)) { //If service was used before, update it
            context.startService(updateServiceIntent)
        }
        if (isAccessibilityServiceRunning()) {
            // The copy keeps every extra and only the component is redirected, so both services
            // receive the same key and value.
            val accessibilityServiceIntent = Intent(updateServiceIntent)
            accessibilityServiceIntent.component =
                ComponentName(context, ClipboardActionsAccessibilityService::class.java)
            context.startService(accessibilityServiceIntent)
        }
    }


    override fun restoreBackup(backUpUri: Uri, isSuccess: (Boolean) -> Unit) {
        // If the file can't be opened, the user sees a toast, isSuccess(false) is reported, and no
        // coroutine is launched.
        val inputStream: InputStream? = try {
            activity.contentResolver.openInputStream(backUpUri)
        } catch (e: FileNotFoundException) {
            Toast.makeText(
                activity,
                "Could not open file:\n " + e.localizedMessage,
                Toast.LENGTH_LONG
            ).show()
            Log.d(logTag, "Could not open file:\n " + e.localizedMessage, e)
            isSuccess(false)
            return
        }
        // When the resolver returns null, the restore is skipped and isSuccess is not called.
        inputStream?.let {
            launch {
                // Only a RuntimeException from the restore is caught here; it is turned into a
                // toast, a log entry and isSuccess(false).
                try {
                    restoreBackup(inputStream)
                    isSuccess(true)
                } catch (e: RuntimeException) {
                    Toast.makeText(
                        context,
                        "Could not read file:\n "
                                + e.localizedMessage
                                + "\n"
                                + e.localizedMessage,
                        Toast.LENGTH_LONG
                    ).show()
                    Log.d(
                        logTag,
                        "Could not read file:\n "
                                + e.localizedMessage
                                + "\n"
                                + e.localizedMessage,
                        e
                    )
                    isSuccess(false)
                }
            }
        }
    }

    /**
     * Imports the stream on bgDispatcher, then toasts the number of restored clips that
     * restoreDatabaseFromBackup returned; the caller reports success only after this returns.
     */
    suspend fun restoreBackup(stream: InputStream) {
        val countImportedValues = withContext(bgDispatcher) {
            restoreDatabaseFromBackup(activity.applicationContext, stream)
        }

        val toastString = "Imported $countImportedValues clips"

        Toast.makeText(context, toastString, Toast.LENGTH_LONG).show()

    }

    override fun startExportDatabase(isFinished: () -> Unit) {
        // Taken before launching so the coroutine only holds the application context; because that
        // context is not an Activity, the share intent needs FLAG_ACTIVITY_NEW_TASK.
        val applicationContext = activity.applicationContext
        launch {
            val backupFile = withContext(bgDispatcher) {
                backupDatabase(applicationContext)
            }
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The authority string must match a FileProvider declared with the same authority, or
            // getUriForFile throws.
            val backupUri = FileProvider.getUriForFile(
                applicationContext,
                "de.renbebex.fileprovider",
                backupFile
            )
            shareIntent.type = "application/csv"
            shareIntent.putExtra(Intent.EXTRA_STREAM, backupUri)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(shareIntent)
            // Called once the share sheet has been started, not when the receiving app has
            // finished.
            isFinished()
        }
    }

    /**
     * Suppresses the lint warning about requesting this exemption directly.
     */
    @SuppressLint("BatteryLife")
    override fun startIgnoreBatteryOptimizations() {
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        // The system dialog expects the app to be named as a package: URI.
        intent.data = Uri.parse("package:${context.packageName}")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }


    override fun startRequestingFileForImport(requestCode: Int) {
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
        // Any MIME type is accepted, so a backup can be picked however the provider labels it; the
        // chosen Uri comes back to the activity under requestCode.
        chooseFile.type = "*/*"
        activity.startActivityForResult(
            Intent.createChooser(
                chooseFile,
                context.getString(R.string.title_pick_file_to_restore_backup)
            ),
            requestCode
        )
    }

    override fun isIgnoringBatteryOptimizations(): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Doze and app standby do not exist before API 23, so the app counts as exempt.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pm.isIgnoringBatteryOptimizations(context.packageName)
        } else {
            true
        }
    }


    override fun startAccessibilitySystemSettings() {
        val accessibilitySettings = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        accessibilitySettings.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(accessibilitySettings)
    }

    /**
     * Checks enabled services with generic feedback, not whether a process runs. A service matches
     * when its id contains the service class's Java package name; for example, an id like
     * de.renbebex.clipboardactions/.ClipboardActionsAccessibilityService contains
     * de.renbebex.clipboardactions. With no package name the check returns false.
     */
    override fun isAccessibilityServiceRunning(): Boolean {
        val accessibilityManager = (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
        val enabledServices: List<AccessibilityServiceInfo>? =
            accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC)
        val runningServices = mutableSetOf<String>()
        if (enabledServices != null) {
            for (service in enabledServices) {
                runningServices.add(service.id)
            }
        }
        val servicePackage = ClipboardActionsAccessibilityService::class.java.`package`?.name ?: return false
        return runningServices.any { it.contains(servicePackage) }
    }

    override fun startTTSSystemSettings() {
        val ttsSettings = Intent()
        // Text-to-speech settings have no constant in Settings, so the action is given as a string
        // and started in a new task.
        ttsSettings.action = "com.android.settings.TTS_SETTINGS"
        ttsSettings.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(ttsSettings)
    }

}
