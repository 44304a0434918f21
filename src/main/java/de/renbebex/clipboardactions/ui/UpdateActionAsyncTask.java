/*
 * Runs an UpdateContent's createUpdate on the AsyncTask background thread and returns its result,
 * using the application context.
 */
package de.renbebex.clipboardactions.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import de.renbebex.clipboardactions.cliphandler.UpdateContent;

public class UpdateActionAsyncTask extends AsyncTask<UpdateContent<?>, Void, Object> {

    private Context m_context;

    public UpdateActionAsyncTask(@NonNull Context context) {
        // Only the application context is kept, so the task holds no reference to the Activity or
        // other short-lived context it was given.
        m_context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(UpdateContent... updateContent) {
        Object o = null;
        // Null or empty arguments give a null result; with several arguments only the first one is
        // used.
        if (updateContent != null && updateContent.length != 0) {
            UpdateContent<?> updateContentAction = updateContent[0];
            o = updateContentAction.createUpdate(m_context);
        }

        return o;
    }
}
