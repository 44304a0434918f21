/*
 * Each constant bundles the layout resources for the expanded and collapsed notification, for an
 * action row and for a definition row, plus how many actions fit on one line; MATERIAL uses a
 * slimmer action row and fits 4 instead of 5.
 */
package de.renbebex.clipboardactions.ui.notification

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.ui.Theme

enum class NotificationTheme(
        bigLayout: Int, smallLayout: Int, actionLayout: Int, defineLayout: Int, maxActionsPerLine: Int) : Theme {

    SYSTEM(R.layout.rich_notification, R.layout.small_notification, R.layout.action_generic, R.layout.action_definition, 5),
    DARK(R.layout.rich_notification_dark, R.layout.small_notification_dark, R.layout.action_generic_dark, R.layout.action_definition_dark, 5),
    MATERIAL(R.layout.rich_notification_material, R.layout.small_notification, R.layout.action_generic_slim, R.layout.action_definition, 4);

    /**
     * The setters are internal, and since each enum constant is a single shared instance, a change
     * made here applies to every user of that theme.
     */
    var bigLayout: Int = bigLayout
        internal set

    var smallLayout: Int = smallLayout
        internal set

    override var actionLayout: Int = actionLayout
        internal set

    override var defineLayout: Int = defineLayout
        internal set

    override var maxActionsPerLine: Int = maxActionsPerLine
        internal set

}
