/*
 * Runs createUpdate off the main thread and passes the views to onPostExecute, which callers
 * override.
 */
package de.renbebex.clipboardactions;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

public class UpdateNotificationAsyncTask extends AsyncTask<UpdateContent, Void, RemoteViews> {
    private Context m_context;

    public UpdateNotificationAsyncTask(@NonNull Context context){
        // Keeps the application context rather than the given one, because the task can outlive
        // its caller.
        m_context = context.getApplicationContext();
    }

    @Override
    protected RemoteViews doInBackground(UpdateContent... params) {
        // With no parameter the result is null; only the first parameter is used.
        if (params==null || params.length==0)
            return null;

        UpdateContent updateAction = params[0];
        return updateAction.createUpdate(m_context);
    }
}
