/*
 * Implements SystemRepository by forwarding each action to the matching ServiceActions helper with
 * the stored context, so callers need no Context of their own. The expression-bodied overrides
 * return the helper's result, while the block-bodied ones discard it.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.content.Context
import de.renbebex.clipboardactions.utils.ServiceActions

class AndroidSystemRepository(private val context: Context) :
    SystemRepository {
    override fun sendToApp() = ServiceActions.sendToApp(context)

    override fun sendToAppInfoPage() {
        ServiceActions.sendToAppInfoPage(context)
    }

    override fun sendToNotices() = ServiceActions.sendToNotices(context)
    override fun telegramSupportChannel() = ServiceActions.sendToTelegramChannel(context)

    override fun rateApp() {
        ServiceActions.sendToStore(context)
    }

    override fun reportAnIssue() {
        ServiceActions.sendReport(context, null, null)
    }

    override fun getInvolved() = ServiceActions.sendToGithub(context)
}
