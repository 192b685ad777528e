package com.gallavio.client.account;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Publishes the latest known account quota; the upload trigger watches the free space.
 */
public class AccountQuotaObserver {

    private static AccountQuotaObserver instance;

    private final BehaviorSubject<AccountQuota> accountQuotaSubject = BehaviorSubject.create();

    public static synchronized AccountQuotaObserver getInstance() {
        if (instance == null) {
            instance = new AccountQuotaObserver();
        }
        return instance;
    }

    private AccountQuotaObserver() {
    }

    public void notify(AccountQuota accountQuota) {
        accountQuotaSubject.onNext(accountQuota);
    }

    /**
     * Replays the last quota's free space to each subscriber, then each change.
     */
    public Observable<Long> getFreeSpace() {
        return accountQuotaSubject.map(AccountQuota::getFreeSpace).distinctUntilChanged();
    }
}
