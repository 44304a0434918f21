/*
 * Collects the calls that open app screens, settings, external pages and services, and builds
 * PendingIntents. The createPending methods never target the given intent directly. Instead, wrap
 * stores it as an extra inside an intent for AnalyticsIntentActivity or AnalyticsIntentService,
 * together with an action name, an entry point and, optionally, a content tag and URI. Every
 * PendingIntent gets a random request code. Methods that start activities from a plain Context add
 * FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires.
 */
package de.renbebex.clipboardactions.utils

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import de.renbebex.clipboardactions.AnalyticsIntentActivity
import de.renbebex.clipboardactions.AnalyticsIntentService
import de.renbebex.clipboardactions.ChangeClipboardActivity
import de.renbebex.clipboardactions.ClipboardActionService
import de.renbebex.clipboardactions.cliphandler.Analytics
import de.renbebex.clipboardactions.cliphandler.ContentTag
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.MainActivity
import java.util.Random

object ServiceActions {

    /**
     * Intent action used by createShowClipIntent.
     */
    val SHOW_CLIP_ACTION = "de.renbebex.clipboardactions.SHOW_CLIP_ACTION"

    private val SUPPORT_EMAIL = "support@mail.example"
    /**
     * Shared source of request codes for every PendingIntent built here.
     */
    private val random = Random()

    fun sendToAppInfoPage(context: Context) {
        // Opens this package's details screen in system settings. If no activity handles that
        // action, the general application list opens instead.
        try {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.parse("package:" + "de.renbebex.clipboardactions")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Sends an issue report email. Subject and details are optional.
     *
     * @param context the context that is used to send an intent. Must not be null with this action.
     * @param subject subject to be used within the email
     * @param details any details that will be put into the textbody
     */
    fun sendReport(context: Context, subject: String?, details: String?) {

        // A null subject becomes a placeholder, which gives the subject "[Clipboard Action Issue]:
        // <Add Title>".
        val issue = subject ?: "<Add Title>"

        Analytics.track(Analytics.AnalyticsEvent.MenuReportIssue)

        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT_EMAIL))
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Clipboard Action Issue]: $issue")
        intent.type = "message/*"

        val messageBody = StringBuilder()

        // If the package lookup fails, the app version line is left out entirely. The device lines
        // below are added in every case.
        try {
            messageBody.append("Clipboard Action version: ")
            messageBody.append(
                context.packageManager
                    .getPackageInfo(context.packageName, 0).versionName
            )
            messageBody.append("\n\n")
        } catch (w: PackageManager.NameNotFoundException) { /* nothing to do */
        }

        messageBody.append("OS Version: ")
        messageBody.append(System.getProperty("os.version"))
        messageBody.append("\n")
        messageBody.append("OS Api level: ")
        messageBody.append(Build.VERSION.SDK_INT)
        messageBody.append("\n")
        messageBody.append("Device: ")
        messageBody.append(Build.DEVICE)
        messageBody.append("\n")
        messageBody.append("Model: ")
        messageBody.append(Build.MODEL)
        messageBody.append("\n")
        messageBody.append("Product: ")
        messageBody.append(Build.PRODUCT)
        messageBody.append("\n")

        // Details are appended last and only when given, so a null details argument leaves only
        // the device information in the body.
        if (details != null) {
            messageBody.append("Details:\n")
            messageBody.append(details)
            messageBody.append("\n")
        }

        intent.putExtra(Intent.EXTRA_TEXT, messageBody.toString())

        // The send intent goes through a chooser so the user picks the mail app. NEW_TASK lets
        // this run from a non-activity context.
        val chooserIntent = Intent.createChooser(intent, "Send Issue by email with:").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooserIntent)
    }

    fun sendToGithub(context: Context) {

        Analytics.track(Analytics.AnalyticsEvent.MenuGetInvolved)

        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://project.example/docs/README.md"
                )
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }

    fun sendToNotices(context: Context) {

        Analytics.track(Analytics.AnalyticsEvent.FurtherNotices)

        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://project.example/docs/NOTICES.md"
                )
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }

    fun sendToApp(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        // SINGLE_TOP reuses MainActivity when it is already at the top instead of creating another
        // instance.
        intent.run {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }

    fun sendToStore(context: Context) {

        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=de.renbebex.clipboardactions"
                )
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }

    fun sendToTelegramChannel(context: Context) {


        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://channel.example/news"
                )
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }


    /**
     * The clip, which may be null, is sent to ClipboardActionService as the intent's clipData
     * under the action actionOnClipChanged.
     */
    fun setPrimaryClip(context: Context, data: ClipData?) {
        val intent = Intent(context, ClipboardActionService::class.java)
        intent.action = "actionOnClipChanged"
        intent.clipData = data
        context.startService(intent)
    }

    fun isStartService(context: Context): Boolean {
        return PreferenceHelper(context).isServiceEnabled
    }

    /**
     * Overload that uses the creator class's simple name as the action name.
     */
    fun createPendingIntent(
        context: Context,
        intent: Intent,
        creatorClass: Class<*>,
        tag: ContentTag?,
        uri: Uri?
    ): PendingIntent {
        return createPendingIntent(context, intent, creatorClass.simpleName, tag, uri)
    }

    fun createPendingIntent(
        context: Context,
        intent: Intent,
        actionName: String,
        tag: ContentTag? = null,
        uri: Uri? = null
    ): PendingIntent {
        // A fresh random request code stops this PendingIntent from matching and replacing an
        // earlier one for the same wrapper, because extras are not compared when PendingIntents
        // are matched. The flags are 0.
        return PendingIntent.getActivity(
            context, random.nextInt(),
            wrap(intent, context, "activity", AnalyticsIntentActivity::class.java, actionName, tag, uri),
            0
        )
    }

    fun createPendingServiceIntent(
        context: Context,
        intent: Intent,
        creatorClass: Class<*>,
        tag: ContentTag?,
        uri: Uri?
    ): PendingIntent {
        return createPendingServiceIntent(context, intent, creatorClass.simpleName, tag, uri)
    }

    fun createPendingServiceIntent(
        context: Context,
        intent: Intent,
        action: String,
        tag: ContentTag? = null,
        uri: Uri? = null
    ): PendingIntent {
        return PendingIntent.getService(
            context, random.nextInt(),
            wrap(intent, context, "service", AnalyticsIntentService::class.java, action, tag, uri),
            0
        )
    }

    /**
     * Unlike createPendingServiceIntent, the inner intent is stored under the service key but
     * delivered to AnalyticsIntentActivity. The resulting PendingIntent therefore starts an
     * activity that receives the service intent.
     */
    fun createPendingServiceIntentInForeground(
        context: Context,
        intent: Intent,
        creatorClass: Class<*>,
        tag: ContentTag?,
        uri: Uri?
    ): PendingIntent {
        return PendingIntent.getActivity(
            context, random.nextInt(),
            wrap(
                intent,
                context,
                "service",
                AnalyticsIntentActivity::class.java,
                creatorClass.simpleName,
                tag,
                uri
            ),
            0
        )
    }

    /**
     * On API 29 and up, clipboard changes go through ChangeClipboardActivity, which is started as
     * a separate new task with the operation named in the intent action. setCurrentClipAndroid10
     * also passes the clip in extraClipData.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun deleteCurrentClipAndroid10(applicationContext: Context) {
        val intent = Intent(applicationContext, ChangeClipboardActivity::class.java)
        intent.action = "clearCurrentClipboard"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        applicationContext.startActivity(intent)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun setCurrentClipAndroid10(applicationContext: Context, clip: ClipData) {
        val intent = Intent(applicationContext, ChangeClipboardActivity::class.java)
        intent.action = "setClipToClipboard"
        intent.putExtra("extraClipData", clip)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        applicationContext.startActivity(intent)
    }

    /**
     * wrap stores the constant's name in the entrypoint extra.
     */
    enum class EntryPoint {
        NOTIFICATION,
        LIST
    }


    private fun wrap(
        intent: Intent,
        context: Context,
        wrappedExtra: String,
        wrapperClass: Class<*>,
        actionName: String,
        tag: ContentTag?,
        uri: Uri?
    ): Intent {
        // The caller's context decides the entry point. A MainActivity context counts as the list,
        // and any other context counts as the notification.
        val entryPoint = if (context is MainActivity) {
            EntryPoint.LIST
        } else {
            EntryPoint.NOTIFICATION
        }

        // The real intent is stored under wrappedExtra, which is either activity or service, so
        // the wrapper component can read it back from that key.
        return Intent(context, wrapperClass).apply {
            putExtra(wrappedExtra, intent)
            addTag(this, uri, tag)
            putExtra("action", actionName)
            putExtra("entrypoint", entryPoint.name)

            // NEW_DOCUMENT on API 21 and up, together with MULTIPLE_TASK, gives each launch its
            // own task. NO_HISTORY keeps the wrapper off the back stack once the user leaves it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            }
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
    }

    private fun addTag(intent: Intent, uri: Uri?, tag: ContentTag?): Intent {
        // The tag and URI are added only as a pair: if either is null, neither extra is set. The
        // ContentTag is wrapped in Tag.Content before it is stored.
        if (uri != null && tag != null) {
            intent.putExtra("tag", Tag.Content(tag))
            intent.putExtra("uri", uri)
        }
        return intent
    }

    fun createShowClipIntent(clipUri: Uri): Intent {
        // The clip URI becomes the intent's data. CLEAR_TASK only has an effect when combined with
        // FLAG_ACTIVITY_NEW_TASK.
        return Intent(SHOW_CLIP_ACTION, clipUri).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}
