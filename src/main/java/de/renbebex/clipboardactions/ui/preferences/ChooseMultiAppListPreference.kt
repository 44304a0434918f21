/*
 * Fills a multi-select preference with launcher apps when it is attached. The package query runs
 * in bgDispatcher, pairing each package name with its label. One pair is kept per package, sorted
 * by label text. The labels then become the entries and the package names the values, in the same
 * order.
 */
package de.renbebex.clipboardactions.ui.preferences

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.preference.MultiSelectListPreference
import de.renbebex.clipboardactions.v2.bgDispatcher
import de.renbebex.clipboardactions.v2.launch
import kotlinx.coroutines.withContext

/**
 * Lists the installed apps, by label, for choosing several of them; the values are package names.
 */
class ChooseMultiAppListPreference(context: Context, attrs: AttributeSet) : MultiSelectListPreference(context, attrs) {

    override fun onAttached() {
        super.onAttached()
        launch {
            val apps = withContext(bgDispatcher) {
                val packageManager = context.packageManager
                // An app with several launcher activities keeps only its first pair, so each
                // package name appears once among the values.
                packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                    .map { it.activityInfo.packageName to it.loadLabel(packageManager) }
                    .distinctBy { it.first }
                    .sortedBy { it.second.toString() }
            }
            entries = apps.map { it.second }.toTypedArray()
            // Both arrays come from one sorted list, so entries[i] is the label for
            // entryValues[i].
            entryValues = apps.map { it.first }.toTypedArray<CharSequence>()
        }
    }
}
