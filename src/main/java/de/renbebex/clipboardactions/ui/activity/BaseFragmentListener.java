/*
 * Calls a fragment makes on its host to set the toolbar title and to choose root or back-to-root
 * toolbar navigation.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.support.annotation.NonNull;

public interface BaseFragmentListener {

    void setToolbarTitle(int resId);

    enum ToolbarNavigation {
        ROOT,
        BACK_TO_ROOT;
    }

    void setToolbarNavigation(@NonNull ToolbarNavigation toolbarNavigation);
}
