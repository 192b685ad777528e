/*
 * Bridges content-resolver change notifications for one URI and its descendants into an RxJava
 * stream. The constructor registers the observer with callbacks on the main looper, each onChange
 * pushes the URI into a subject, and getChanges collapses bursts into one emission.
 */
package com.gallavio.android.work.common;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class ContentUriObserver extends ContentObserver {

    private final Uri uri;
    private final PublishSubject<Uri> changes = PublishSubject.create();

    public ContentUriObserver(Context context, Uri uri) {
        super(new Handler(Looper.getMainLooper()));
        this.uri = uri;
        context.getContentResolver()
                .registerContentObserver(uri, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        changes.onNext(uri);
    }

    public Observable<Uri> getChanges() {
        // Emits the URI only after 5 quiet seconds; a PublishSubject delivers nothing that
        // happened before a subscriber attached.
        return changes.debounce(5, TimeUnit.SECONDS);
    }
}
