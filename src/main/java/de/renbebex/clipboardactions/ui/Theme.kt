package de.renbebex.clipboardactions.ui

interface Theme {

    fun getDefineLayout(): Int

    fun getActionLayout(): Int

    /**
     * ActionViewBuilder reads this once when it is constructed.
     */
    fun getMaxActionsPerLine(): Int

}
