/*
 * Registers itself with the content resolver for changes to a URI and its descendants at
 * construction time, with callbacks on the main looper. Each change is pushed into a subject as
 * that URI. getChanges debounces the stream, so a burst of changes emits once, 5 seconds after the
 * last one. Unregistering is left to the caller.
 */
package com.gallavio.contacts.work;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class ContactsContentUriObserver extends ContentObserver {
    private final PublishSubject<Uri> changes = PublishSubject.create();

    private final Uri uri;

    public ContactsContentUriObserver(Context context, Uri uri) {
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
        return changes.debounce(5, TimeUnit.SECONDS);
    }
}
