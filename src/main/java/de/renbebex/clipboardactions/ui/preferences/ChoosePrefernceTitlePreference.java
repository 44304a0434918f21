/*
 * Builds a list preference from the preference descriptions a subclass returns through getEnum,
 * showing each description's title and storing its key as the value. The lists are rebuilt from
 * that array each time the dialog is prepared, just before the base class builds the dialog from
 * them.
 */
package de.renbebex.clipboardactions.ui.preferences;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import de.renbebex.clipboardactions.cliphandler.PreferenceDescription;

/**
 * Extend this base class to create a Preference holding all entries from your enum setup
 * in the {@link PreferenceDescription}.
 */
public abstract class ChoosePrefernceTitlePreference extends ListPreference {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChoosePrefernceTitlePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChoosePrefernceTitlePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialises all values of the enum into the List
     */
    private void init(@NonNull Context context) {
        PreferenceDescription[] enums = getEnum();
        final int length = enums.length;
        CharSequence[] entries = new CharSequence[length];
        CharSequence[] values = new CharSequence[length];
        // Entries and values share index i, so the title picked at a position stores the key at
        // that same position.
        for (int i = 0; i < length; i++) {
            entries[i] = enums[i].getTitle(context);
            values[i] = enums[i].getKey();
        }
        setEntryValues(values);
        setEntries(entries);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Must run before super, since ListPreference needs entries and entry values set when it
        // builds the dialog.
        init(getContext());
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * The order of the returned array sets the order of the list.
     */
    abstract PreferenceDescription[] getEnum();


}
