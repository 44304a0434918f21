/*
 * Declares parameterless actions for rating, support, notices and app info.
 */
package de.renbebex.clipboardactions.v2.repositories

interface SystemRepository {
    fun getInvolved()
    fun rateApp()
    fun sendToApp()
    fun sendToAppInfoPage()
    fun sendToNotices()
    fun reportAnIssue()
    fun telegramSupportChannel()
}
