package org.bralatra.core

/**
 * Allows to get notified when back is pressed, and request handling, i.e. execute some custom code
 */
interface BackPressHandling {

    /**
     * Called when back is pressed
     *
     * @return true if handling was requested, false to proceed with default handling
     */
    fun onBackPress(): Boolean
}
