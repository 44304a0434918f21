/*
 * Base params for preference screens: an optional root key plus a module class bound to
 * PreferenceUiContract.
 */
package de.renbebex.clipboardactions.v2.modules.main

import org.bralatra.core.Param
import org.bralatra.core.UiModule

abstract class PreferenceParams<T>(
    open val preferenceRootKey: String? = null,
    override val moduleClass: Class<out T>
) : Param(moduleClass) where T : UiModule<*, *, *>, T : PreferenceUiContract
