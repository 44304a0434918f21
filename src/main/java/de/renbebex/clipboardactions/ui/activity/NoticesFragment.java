/*
 * Inflates the notices layout, renders the raw privacy terms resource as markdown into its text
 * view, and passes the "more notices" and "revoke terms" button clicks to the host activity
 * through NoticesActions.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.utils.FileUtils;

import ru.noties.markwon.Markwon;

public class NoticesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notices_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException when the host activity does not implement
        // NoticesActions, because there is no instanceof check here. The result is captured as
        // final so both click listeners can call it.
        final NoticesActions actions = (NoticesActions) getActivity();

        final TextView textView = view.findViewById(R.id.markdownTextView);
        final Button showMoreNotices = view.findViewById(R.id.moreNotices);
        final Button revokeTermsButton = view.findViewById(R.id.revokeTerms);

        // Uses the same raw terms resource as TermsFragment, so both screens show identical text.
        Markwon.setText(textView, FileUtils.createMarkdownFromFile(getActivity(), R.raw.privacy_terms_v1));

        revokeTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onTermsRevokeClicked();
            }
        });
        showMoreNotices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onMoreNoticesLinkClicked();
            }
        });
    }

}
