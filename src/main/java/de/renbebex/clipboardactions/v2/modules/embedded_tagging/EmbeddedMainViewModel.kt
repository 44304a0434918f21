/*
 * Starts the embedded stack on the tag editor for the clip given in the params. Finishing the tag
 * editor and tapping outside both pop one screen.
 */
package de.renbebex.clipboardactions.v2.modules.embedded_tagging

import de.renbebex.clipboardactions.v2.modules.edit_tags.EditTagsChannel
import de.renbebex.clipboardactions.v2.modules.main.EditTagsParams

import org.bralatra.core.ScreenStackViewModel
import org.bralatra.core.ScreenUpdate

class EmbeddedMainViewModel(private val params: EmbeddedMainParams) : ScreenStackViewModel(), EditTagsChannel {
    override val initialScreen: ScreenUpdate
        get() = ScreenUpdate(EditTagsParams(params.clip))

    /**
     * This is the EditTagsChannel callback, and it closes the editor by popping the top screen.
     */
    override fun finishEditTags() {
        popOnce()
    }

    fun onOutsideClicked() {
        popOnce()
    }
}
