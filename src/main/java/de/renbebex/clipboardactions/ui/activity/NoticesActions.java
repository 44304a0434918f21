/*
 * Callbacks for the two buttons of the notices screen, implemented by its host activity.
 */
package de.renbebex.clipboardactions.ui.activity;

interface NoticesActions {

    void onMoreNoticesLinkClicked();

    void onTermsRevokeClicked();
}
