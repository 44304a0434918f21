/*
 * Lets settings open a preference by key, finish, or support development.
 */
package de.renbebex.clipboardactions.v2.modules.settings

interface SettingsChannel {
    fun goToNextPreference(key: String)
    fun finishPreference()
    fun supportDevelopment()
}
