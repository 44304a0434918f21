@file:JvmName("ClipboardListAdapterKt")

package de.renbebex.clipboardactions.v2.modules.clipboard_list

// When expression holds, replaces copyAction with un_copyAction in both swipe directions.
internal fun ClipboardItemViewHolder.SwipeConfiguration.changeToUnCopy(
    expression: Boolean,
    copyAction: ClipboardItemViewHolder.SwipeAction,
    un_copyAction: ClipboardItemViewHolder.SwipeAction
) = if (expression) {
    // Only a direction currently holding copyAction changes. Chained calls therefore apply each
    // pair independently.
    copy(
        towardsStart = if (towardsStart == copyAction) un_copyAction else towardsStart,
        towardsEnd = if (towardsEnd == copyAction) un_copyAction else towardsEnd
    )
} else {
    this
}
