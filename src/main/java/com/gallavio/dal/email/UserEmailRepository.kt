/*
 * Keeps a user's email list in sync between a local store and a remote client. Each read returns
 * the stored list at once and asks for a background fetch, and each successful write call asks for
 * one too. Fetched lists pass through one relay, which both saves them to the store and feeds
 * subscribers that wait for updates.
 */
package com.gallavio.dal.email

import com.gallavio.profile.model.Email
import com.gallavio.profile.sapi.IUserEmailClient
import com.gallavio.util.RXUtils
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class UserEmailRepository private constructor(
    private val userEmailClient: IUserEmailClient,
    private val userEmailStore: IUserEmailStore
) : IUserEmailRepository {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Serialized so that onNext calls arriving from any thread reach the fetch chain one at a
     * time.
     */
    private val remoteTrigger = PublishSubject.create<Unit>().toSerialized()
    /**
     * Holds the latest fetched list and replays it to each new subscriber.
     */
    private val storeProxy = BehaviorRelay.create<List<Email>>()

    init {
        compositeDisposable.add(storeProxy.subscribe {
            userEmailStore.put(it)
        })

        compositeDisposable.add(remoteTrigger
            .observeOn(Schedulers.io())
            .flatMapMaybe {
                // A failed fetch completes empty, so no list is emitted and the trigger chain
                // stays alive for the next request.
                remoteEmails()
                    .onErrorComplete()
            }
            .subscribe(storeProxy))
    }

    /**
     * Emits the stored list and then one more list: the relay's latest list if it already has one,
     * otherwise the first fetch result.
     */
    override fun getUserEmails(): Observable<List<Email>> =
        Observable.just(localEmails())
            .doOnNext { triggerRemoteUpdate() }
            .concatWith(storeProxy.firstElement())

    override fun getUserEmailsWithUpdates(): Observable<List<Email>> =
        Observable.just(localEmails())
            .doOnNext { triggerRemoteUpdate() }
            .concatWith(storeProxy)

    override fun sendValidationEmail(): Single<Email> =
        userEmailClient.sendValidationEmail()
            .doOnSuccess {
                triggerRemoteUpdate()
            }

    override fun saveEmail(address: String): Single<Email> =
        userEmailClient.saveEmail(address)
            .doOnSuccess {
                triggerRemoteUpdate()
            }

    override fun confirmEmail(token: String): Single<Email> =
        userEmailClient.confirmEmail(token)
            .doOnSuccess {
                triggerRemoteUpdate()
            }

    private fun localEmails(): List<Email> = userEmailStore.get()

    private fun remoteEmails(): Maybe<List<Email>> = userEmailClient.getUserEmails()

    fun dispose() {
        RXUtils.dispose(compositeDisposable)
        remoteTrigger.onComplete()
    }

    private fun triggerRemoteUpdate() {
        remoteTrigger.onNext(Unit)
    }

    companion object {
        private var instance: UserEmailRepository? = null

        @JvmStatic
        fun getInstance(userEmailClient: IUserEmailClient, userEmailStore: IUserEmailStore): UserEmailRepository =
            synchronized(this) {
                // The first call's client and store are kept, and later arguments are ignored
                // until dispose clears the instance.
                instance ?: UserEmailRepository(userEmailClient, userEmailStore).also {
                    instance = it
                }
            }

        fun dispose() {
            instance = null
        }
    }
}
