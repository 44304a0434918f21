/*
 * Callback the tag view model calls when the toolbar's navigation icon is clicked.
 */
package de.renbebex.clipboardactions.v2.modules.edit_tags

interface EditTagsChannel {
    fun finishEditTags()

}
