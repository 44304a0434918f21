package de.renbebex.clipboardactions.ui.preferences;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.ListPreference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.cliphandler.ShareTextClipHandler;

import java.util.List;

/**
 * This {@link ListPreference} extends the base class for showing all installe Apps
 * with its icons that handle share Intents, and can handle the given MIME Type.
 * Stores the component name as packagename:activity.
 * <p>
 * It has a special Neutral button to disable the current Selection and enabling to deside for nothing.
 */
public class ChooseAppListPreference extends ListPreference {


    private int m_clickedDialogEntryIndex;
    private ArrayAdapterWithIcon m_adapter;
    public ChooseAppListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChooseAppListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilt on every dialog open, so the list reflects the apps installed at that moment. Entry
     * labels are never set; the adapter draws labels and icons itself.
     */
    private void init(@NonNull final Context context) {
        PackageManager pm = context.getPackageManager();
        Intent dummyIntent = new Intent();
        // Use Intent filter of ShareTextClip to get all Apps that can handle MIME Type
        dummyIntent.setAction(Intent.ACTION_SEND);
        // Extras play no part in intent matching; only the action and the type select the apps.
        dummyIntent.putExtra(Intent.EXTRA_TEXT, "Example text");
        dummyIntent.setType("text/plain");
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(dummyIntent, 0);

        // Entry values and adapter rows come from the same list in the same order, so a clicked
        // position indexes straight into entryValues.
        CharSequence[] entryValues = new CharSequence[resolveInfoList.size()];
        for (int i = 0; i < resolveInfoList.size(); i++) {
            ResolveInfo infos = resolveInfoList.get(i);
            // Stored as "package:activity", e.g. "com.example:com.example.ShareActivity".
            entryValues[i] = infos.activityInfo.packageName + ":" + infos.activityInfo.name;
        }
        setEntryValues(entryValues);
        m_adapter = new ArrayAdapterWithIcon(getContext(), resolveInfoList);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        init(getContext());
        if (getEntryValues() == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entriesValue array.");
        }
        // Is -1 when the value is null or no longer among the installed apps, so no row starts
        // checked.
        m_clickedDialogEntryIndex = findIndexOfValue(getValue());
        builder.setSingleChoiceItems(m_adapter, m_clickedDialogEntryIndex,
                new DialogInterface.OnClickListener() {

                    // Reporting BUTTON_POSITIVE makes the dismiss call onDialogClosed(true), so a
                    // single tap commits the choice without a confirm button.
                    public void onClick(DialogInterface dialog, int which) {
                        m_clickedDialogEntryIndex = which;
                        ChooseAppListPreference.this.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
        builder.setNeutralButton(R.string.preference_dialog_disable, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored app. This close reports a non-positive result, so
                        // onDialogClosed writes nothing and only refreshes the icon.
                        setValue(null);
                        dialog.dismiss();
                    }
                }
        );
        // Unsetting positive button, so underlying listener will not be triggered.
        builder.setPositiveButton(null, null);


    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The index check skips the -1 left when no row was picked.
        if (positiveResult && m_clickedDialogEntryIndex >= 0
                && getEntryValues() != null) {
            String value = getEntryValues()[m_clickedDialogEntryIndex].toString();
            // A change listener can veto the value, in which case the old value stays.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
        // Runs on every close, including cancel and the neutral button, so the icon always matches
        // the stored value.
        refreshIcon();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        refreshIcon();
    }

    /**
     * Retrieves the App's icon from value stored and if present applies the icon to the Preference.
     * If not present, it disables this preference.
     */
    private void refreshIcon() {
        ComponentName cn = ShareTextClipHandler.getComponentFromPreferenceValue(getValue());

        Drawable appIcon = ShareTextClipHandler.getAppIcon(getContext(), cn);
        setIcon(appIcon);
        // A missing icon clears a stored value, so the preference never keeps an app it cannot
        // show. With no value left there is nothing to clear, and no change to announce.
        if (appIcon == null && getValue() != null) {
            Log.e(ChooseAppListPreference.class.getSimpleName(), "Can not find component, disabling preference.");
            setValue(null);
            notifyChanged();
        }

    }

    private class ArrayAdapterWithIcon extends ArrayAdapter<ResolveInfo> {

        private final PackageManager m_packageManager;

        public ArrayAdapterWithIcon(@NonNull Context context, @NonNull List<ResolveInfo> resolveInfoList) {
            super(context, android.R.layout.select_dialog_singlechoice, resolveInfoList);
            m_packageManager = context.getPackageManager();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ResolveInfo resolveInfo = getItem(position);
            final CheckedTextView textView = ((CheckedTextView) view.findViewById(android.R.id.text1));
            textView.setText(resolveInfo.loadLabel(m_packageManager));
            // Only the left drawable is replaced; the top, right and bottom drawables are kept.
            Drawable[] drawables = textView.getCompoundDrawables();
            drawables[0] = resolveInfo.loadIcon(m_packageManager);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
            // 16dp converted to pixels, e.g. 32 px at density 2.0; the cast drops any fraction.
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics()));

            return view;
        }
    }

}
