/*
 * Declares the dependencies an accessibility service context must expose, so that code holding
 * only a Context can reach them through its accessibility service lookup.
 */
package de.renbebex.clipboardactions.v2

import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.suggestions.AccessibilityRepository
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.SystemRepository

/**
 * A Context must implement this interface itself, because the lookup casts the Context and throws
 * if the cast fails.
 */
interface AccessibilityServiceDependencyProvider {
    val preferenceHelper: PreferenceHelper
    val accessibilityRepository: AccessibilityRepository
    val clipboardRepository: ClipboardRepository
    val systemRepository: SystemRepository
}
