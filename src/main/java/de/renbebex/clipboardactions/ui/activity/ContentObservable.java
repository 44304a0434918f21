/*
 * Turns changes under the clip content URI, and under any URI below it, into an Rx stream of the
 * changed URIs. Each subscription registers its own content observer, whose callbacks are
 * delivered through a main-looper handler. The observer is unregistered when the subscriber
 * unsubscribes.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import de.renbebex.clipboardactions.persistence.ClipContentProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class ContentObservable implements Observable.OnSubscribe<Uri> {

    private final Context m_context;

    public ContentObservable(Context context) {
        m_context = context;
    }

    @Override
    public void call(final Subscriber<? super Uri> subscriber) {
        Handler handler = new Handler(Looper.getMainLooper());

        final ContentObserver observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Passes the URI reported for each change.
                subscriber.onNext(uri);
            }
        };

        m_context.getContentResolver().registerContentObserver(
                ClipContentProvider.CLIP_CONTENT_URI,
                true,
                observer
        );

        // Unregisters the observer on unsubscription so the content resolver no longer holds it.
        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                m_context.getContentResolver().unregisterContentObserver(observer);
            }
        });
    }
}
