/*
 * Builds a list preference whose choices are the activities that accept shared plain text,
 * followed by one last "All" choice. Each constructor hands off to init, which asks the package
 * manager for matching activities. It then maps each result twice, once to a visible label and
 * once to a stored "package:activity" value, so the two arrays stay index-aligned.
 */
package de.renbebex.clipboardactions.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ChooseAppListPrefernce extends ListPreference {


    /**
     * Query results in the order the package manager returned them; entry i and entry value i both
     * come from element i.
     */
    private List<ResolveInfo> m_resolveInfos;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChooseAppListPrefernce(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChooseAppListPrefernce(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChooseAppListPrefernce(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseAppListPrefernce(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        final PackageManager manager = context.getPackageManager();

        // Activities that accept shared plain text
        final Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);

        i.putExtra(
                Intent.EXTRA_TEXT,
                "Example text");
        i.setType("text/plain");

        // Flags of 0 apply no extra filtering; an empty result leaves only the "All" choice.
        m_resolveInfos = manager.queryIntentActivities(i, 0);

        Observable<ResolveInfo> infos = Observable.from(m_resolveInfos);

        // Each map re-subscribes to the same list in the same order, so titles and values line up
        // by index.
        final List<CharSequence> titles = infos.map(new Func1<ResolveInfo, CharSequence>() {
            @Override
            public CharSequence call(ResolveInfo resolveInfo) {
                return resolveInfo.loadLabel(manager);
            }
        }).toList().toBlocking().single();

        final List<CharSequence> values = infos.map(new Func1<ResolveInfo, CharSequence>() {
            @Override
            public CharSequence call(ResolveInfo resolveInfo) {
                // Joins package and activity class names with a colon so the stored value names
                // one specific activity.
                return resolveInfo.activityInfo.packageName + ":" + resolveInfo.activityInfo.name;
            }
        }).toList().toBlocking().single();

        // One extra slot at the end for the "All" choice
        CharSequence[] entries = titles.toArray(new CharSequence[titles.size() + 1]);
        // With 3 activities the array has length 4, and index 3 becomes "All".
        entries[titles.size()] = "All";
        CharSequence[] entryValues = values.toArray(new CharSequence[values.size() + 1]);
        entryValues[values.size()] = "All";

        setEntries(entries);
        setEntryValues(entryValues);
    }

}
