/*
 * Receives the call TermsViewModel makes when the accept-terms button is clicked.
 */
package de.renbebex.clipboardactions.v2.modules.notices

interface TermsChannel {
    fun onTermsAccepted()
}
