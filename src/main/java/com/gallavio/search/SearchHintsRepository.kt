/*
 * Turns one search word into a localized hint, or falls back to defaultHint.
 */
package com.gallavio.search

import com.gallavio.client.localization.Localization

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

abstract class SearchHintsRepository(val localization: Localization) : SearchHintsRepositoryI {

    /**
     * A null or blank word produces no item, so first() emits defaultHint; errors also become
     * defaultHint, and the pipeline runs on the computation scheduler.
     */
    override fun get(): Single<String> = Observable.just(getSearchWordRepository())
            .flatMap { it.get()?.let { Observable.just(it) } ?: Observable.empty<String>() }
            .filter { it.trim().isNotEmpty() }
            .map { it.toSearchHint() }
            .first(defaultHint)
            .onErrorReturnItem(defaultHint)
            .subscribeOn(Schedulers.computation())

    /**
     * Called once each time get() is invoked.
     */
    protected abstract fun getSearchWordRepository(): SearchWordsRepositoryI
}
