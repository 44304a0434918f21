/*
 * Lists every activity that accepts a plain-text ACTION_SEND intent as the choices of a list
 * preference. The choices are sorted by display name and headed by a disable option.
 */
package de.renbebex.clipboardactions.ui.preferences

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import android.util.AttributeSet

import androidx.preference.ListPreference

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.v2.bgDispatcher
import de.renbebex.clipboardactions.v2.launch

import kotlinx.coroutines.withContext

import org.ocpsoft.prettytime.shade.edu.emory.mathcs.backport.java.util.Collections

class ChooseSingleAppListPreference : ListPreference {


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Returns labels and values as arrays one slot longer than the activity list. Index 0 holds
     * the disable label with an empty value, and activity i-1 goes to index i, so 3 matching
     * activities give arrays of 4 slots each.
     */
    private fun init(context: Context): Pair<Array<CharSequence?>, Array<CharSequence?>> {

        val packageManager = context.packageManager

        // This intent only probes queryIntentActivities for share targets and is never started
        // here.
        val sendIntent = Intent()

        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Example text")
        sendIntent.type = "text/plain"

        val activities = packageManager.queryIntentActivities(sendIntent, 0)

        val entryValues = arrayOfNulls<CharSequence>(activities.size + 1)
        val entries = arrayOfNulls<CharSequence>(activities.size + 1)

        // The list is sorted before the loop, so labels appear alphabetically by display name
        // after the disable option.
        Collections.sort(
            activities,
            ResolveInfo.DisplayNameComparator(packageManager)
        )


        entryValues[0] = ""
        entries[0] = context.getString(R.string.preference_dialog_disable)

        for (i in 1 until activities.size + 1) {
            val activity = activities[i - 1]

            // The stored value joins the package name and activity class name with a colon, which
            // identifies one exact component rather than just an app.
            entryValues[i] = "${activity.activityInfo.packageName}:${activity.activityInfo.name}"
            entries[i] = activity.loadLabel(packageManager)
        }

        return entries to entryValues
    }

    override fun onAttached() {
        super.onAttached()
        initInBackground()
    }

    private fun initInBackground() {

        // The package query and label loading run on bgDispatcher so attaching does not wait for
        // them; the entries are set back on the UI thread, where the dialog reads them.
        launch {
            val (entries, entryValues) = withContext(bgDispatcher) {
                init(context)
            }
            setEntries(entries)
            setEntryValues(entryValues)
        }

    }


}
