/*
 * Callback for the host activity when the user accepts the privacy terms.
 */
package de.renbebex.clipboardactions.ui.activity;

interface TermsActions {

    void onTermsAccepted();
}
