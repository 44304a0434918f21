/*
 * Inflates the terms layout, tints the accept button with the primary action color, renders the
 * raw privacy terms resource as markdown, and passes the accept click to the host activity through
 * TermsActions.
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
import de.renbebex.clipboardactions.utils.UiUtils;

import ru.noties.markwon.Markwon;

public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.terms_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException when the host activity does not implement
        // TermsActions. It is captured as final so the click listener can call it.
        final TermsActions actions = (TermsActions) getActivity();

        final TextView textView = view.findViewById(R.id.markdownTextView);
        final Button acceptButton = view.findViewById(R.id.acceptTerms);
        // The tint is read from the color resource each time the view is created and applied
        // before the listener is attached.
        UiUtils.tint(acceptButton, getResources().getColorStateList(R.color.primary_action));

        Markwon.setText(textView, FileUtils.createMarkdownFromFile(getActivity(), R.raw.privacy_terms_v1));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onTermsAccepted();
            }
        });
    }
}
