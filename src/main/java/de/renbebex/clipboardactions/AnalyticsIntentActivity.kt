/*
 * Provides an activity entry point for the same wrapper intent. It forwards the intent to
 * AnalyticsIntent.handleIntent as soon as it is created and finishes on success. When the wrapped
 * activity cannot be started, it stays open and shows a dialog naming that intent's action. The
 * dialog offers to open MainActivity or to send a report containing the wrapped intent and its
 * nested "android.intent.extra.INTENT" extra. Dismissing the dialog finishes the activity.
 */
package de.renbebex.clipboardactions

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import androidx.appcompat.app.AlertDialog

import de.renbebex.clipboardactions.utils.ServiceActions
import de.renbebex.clipboardactions.v2.MainActivity

class AnalyticsIntentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onHandleIntent(intent)
    }

    protected fun onHandleIntent(intent: Intent) {
        try {
            AnalyticsIntent.handleIntent(intent, this)
            // finish runs only on success; on failure the activity must stay alive to host the
            // dialog.
            finish()
        } catch (e: MissingActivityException) {
            Log.e(TAG, "Can not start intent: ", e)
            showMissingActivityDialog()
        }

    }

    private fun showMissingActivityDialog() {
        // Rereads this activity's own intent, which is the same one handled in onCreate.
        val intent = getIntent()
        val activityIntent = intent.extras!!.getParcelable<Intent>("activity")

        if (activityIntent != null) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.dialog_noapp_title)
            // The wrapped intent's action is the middle format argument of the message string.
            builder.setMessage(getString(R.string.dialog_noapp_message,
                "\uD83D\uDE13",
                activityIntent.action, // com.appname.ACTION
                "\uD83D\uDC53"))
            builder.setPositiveButton(R.string.dialog_noapp_goto_preferences
            ) { _, which ->
                val intent = Intent(applicationContext, MainActivity::class.java)
                startActivity(intent)
            }
            builder.setNegativeButton(getString(R.string.dialog_noapp_report)) { dialog, which ->
                val innerIntent = activityIntent.getParcelableExtra<Parcelable>("android.intent.extra.INTENT")
                ServiceActions.sendReport(applicationContext,
                    "Can not handle intent",
                    activityIntent.toString() + "\n" + innerIntent)
            }
            // Both buttons dismiss the dialog, so finish runs after either choice as well as on
            // cancel.
            builder.setOnDismissListener { dialog -> finish() }
            builder.show()

        } else {
            // A missing "activity" extra here is treated as an error rather than showing the
            // dialog.
            throw RuntimeException("No Action Extra present in intent.")
        }
    }

    companion object {
        private val TAG = AnalyticsIntentActivity::class.java.simpleName
    }



}
