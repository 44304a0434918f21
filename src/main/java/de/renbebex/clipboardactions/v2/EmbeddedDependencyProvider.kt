/*
 * Declares the dependencies an embedded context must expose, reached by casting the Context
 * through its embedded dependency lookup.
 */
package de.renbebex.clipboardactions.v2

import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.edit_tags.EditTagsChannel
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository

/**
 * Implemented by the Context itself; otherwise the embedded lookup throws a RuntimeException.
 */
interface EmbeddedDependencyProvider {
    val preferenceHelper: PreferenceHelper
    val clipboardRepository: ClipboardRepository
    val editTagsChannel: EditTagsChannel
}
