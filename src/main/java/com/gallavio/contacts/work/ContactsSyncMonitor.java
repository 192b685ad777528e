/*
 * Keeps the latest contacts sync status in a lazily created, process-wide singleton. The behavior
 * subject starts at Idle and gives each new subscriber the current status. getStatus drops
 * consecutive repeats, so two updateStatus calls with the same value reach a subscriber once.
 */
package com.gallavio.contacts.work;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class ContactsSyncMonitor {
    private static ContactsSyncMonitor instance;
    private final Subject<ContactsSyncStatus> contactsSyncStatus = BehaviorSubject.createDefault(ContactsSyncStatus.Idle);

    public static synchronized ContactsSyncMonitor getInstance() {
        if (instance == null) {
            instance = new ContactsSyncMonitor();
        }
        return instance;
    }

    protected ContactsSyncMonitor() {
    }

    public void updateStatus(ContactsSyncStatus status) {
        contactsSyncStatus.onNext(status);
    }

    public Observable<ContactsSyncStatus> getStatus() {
        return contactsSyncStatus.distinctUntilChanged();
    }
}
