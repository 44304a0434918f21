/*
 * Invisible activity that takes text selected in another app through the process-text action, puts
 * it on the system clipboard and hands the same clip to the service, then closes.
 */
package de.renbebex.clipboardactions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import de.renbebex.clipboardactions.utils.ServiceActions

class ProcessTextActivity : android.app.Activity() {
    override fun onResume() {
        super.onResume()
        // Remove the intent so this activity isn't restarted if it is killed & restarted.
        val intent = getIntent()
        // With the intent replaced, a recreated activity sees no process-text action and finishes
        // without copying again.
        setIntent(Intent())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Intent.ACTION_PROCESS_TEXT != intent.action || !intent.hasExtra(Intent.EXTRA_PROCESS_TEXT)) {
                finish()
                return
            }
            val readOnly = intent.getBooleanExtra(
                Intent.EXTRA_PROCESS_TEXT_READONLY, false
            )
            val result = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)
            val manager = getSystemService(ClipboardManager::class.java)!!
            val clip = ClipData.newPlainText("", result)
            manager.setPrimaryClip(clip)
            // The clip goes both to the system clipboard and directly to the service.
            ServiceActions.setPrimaryClip(applicationContext, clip)
        }


        finish()
    }
}
