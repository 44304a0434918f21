/*
 * Turns clipboard text into a share action built on an ACTION_SEND text/plain intent. With no
 * preferred target, the intent is wrapped in the system chooser. With a preferred "package:class"
 * value, the intent is aimed straight at that activity, and the action shows that app's icon and
 * label. The companion helpers parse the preference value and look up the icon and label, turning
 * a missing activity or a null name into null.
 */
package de.renbebex.clipboardactions.cliphandler

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import de.renbebex.clipboardactions.R

/**
 * m_preferredComponent is a "package:class" string, or null to always go through the chooser.
 */
class ShareTextClipHandler(private val m_preferredComponent: String?) : TextClipHandler() {
    override val contentTag: ContentTag
        get() = ContentTag.SHARE

    override fun handleString(trimmedText: String, context: Context): Action {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, trimmedText)
        intent.type = "text/plain"
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Null when no valid preference is set, which leaves the intent unaddressed for the
        // chooser to resolve.
        intent.component = getComponentFromPreferenceValue(m_preferredComponent)

        val title = context.getString(R.string.action_share)

        // A preferred target never falls back to the chooser: a malformed value or an activity
        // that can't be found gives a null icon and label, and so NoAction.
        if (m_preferredComponent != null) {
            val name = getComponentFromPreferenceValue(m_preferredComponent)
            val icon = getAppIcon(context, name)
            val appName = getAppName(context, name)
            return if (icon != null && appName != null) {
                ClipAction(
                    intent = intent,
                    actionDrawableIcon = icon,
                    clipText = trimmedText,
                    actionTitle = appName.toString(),
                    actionType = ClipAction.ActionType.GENERIC
                )
            } else {
                NoAction
            }
        }


        // The chooser title is the localized action title, a colon and the shared text itself.
        val chooserIntent = Intent.createChooser(intent, title + ": " + trimmedText)
        return ClipAction(
            intent = chooserIntent,
            actionIcon = R.drawable.ic_share_white_24dp,
            actionTitle = title,
            clipText = trimmedText,
            actionType = ClipAction.ActionType.GENERIC
        )

    }

    companion object {

        // The preference value has the form "package:class".
        fun getComponentFromPreferenceValue(s: String?): ComponentName? {
            if (s != null) {
                val split = s.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Trailing empty pieces are dropped before the count check, so "a.b:C" and
                // "a.b:C:" both give ComponentName("a.b", "C"), while "a:b:c" or a value without a
                // colon gives null.
                if (split.size == 2) {
                    return ComponentName(split[0], split[1])
                }
            }
            return null
        }

        fun getAppIcon(context: Context, name: ComponentName?): Drawable? {
            if (name == null) {
                return null
            }
            // getActivityInfo throws NameNotFoundException when the activity isn't installed; that
            // case becomes null, like a null name.
            return try {
                val packageManager = context.packageManager
                packageManager.getActivityInfo(name, 0).loadIcon(packageManager)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        fun getAppName(context: Context, name: ComponentName?): CharSequence? {
            if (name == null) {
                return null
            }
            // Same lookup as getAppIcon, returning the activity's label instead of its icon.
            return try {
                val packageManager = context.packageManager
                packageManager.getActivityInfo(name, 0).loadLabel(packageManager)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }
}
