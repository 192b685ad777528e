package com.gallavio.util.viewmodel

import androidx.lifecycle.ViewModel
import com.gallavio.util.safeDispose
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.Disposable

/**
 * Emit results (from the [processAction] method)
 * @param I Represents a user intent (something the user action on the UI)
 * @param O Represents a view state (a representation of the UI when an event occurs)
 * @param A Represents a side-effect over different components or application state (network calls, storage writes, load from db)
 * @param R Represents an action result emitted by a component (network calls, storage writes, load from db)
 * @param E Represents a view event (navigation, toast messages, etc)
 */
abstract class BaseViewModel<I, O : Any, A, R, E>: ViewModel() {

    /**
     * defaultState() runs while this base class is constructed, so it must not read subclass
     * properties, which are not yet set.
     */
    private val stateRelay: BehaviorRelay<O> = BehaviorRelay.createDefault(defaultState())
    
    private val eventsRelay: PublishRelay<E> = PublishRelay.create()
    private val intentsRelay: PublishRelay<I> = PublishRelay.create()
    /**
     * Intents become actions using the latest state. Actions become results, which are folded into
     * the state. concatMap keeps order: one intent's actions finish before the next intent is
     * processed.
     */
    private val mainDisposable: Disposable = intentsRelay
        .concatMap { processIntent(it, stateRelay.value ?: defaultState()) }
        .concatMap { action -> processAction(action).onErrorReturn { handleActionError(action, it) } }
        .onErrorReturn { handleError(it) }
        .doOnNext { result ->
            // Results that map to an event are also published on the events stream
            toEvent(result)?.apply { eventsRelay.accept(this) }
        }
        .compose(stateReducer())
        .subscribe(stateRelay)
    
    private var intentsDisposable: Disposable? = null
    private var isInitialized = false

    protected abstract fun processIntent(intent: I, currentViewState: O): Observable<A>
    protected abstract fun processAction(action: A): Observable<R>
    protected abstract fun processResult(result: R, currentViewState: O): O
    protected abstract fun handleError(throwable: Throwable): R
    open fun handleActionError(action: A, throwable: Throwable): R = handleError(throwable)
    protected abstract fun defaultState(): O
    /**
     * Each call replaces the previous intents source. init runs only on the first call.
     */
    open fun processIntents(intents: Observable<I>, init: (() -> Unit)? = null) {
        intentsDisposable?.safeDispose()
        intentsDisposable = intents.subscribe(intentsRelay)
        if (!isInitialized) {
            init?.invoke()
            isInitialized = true
        }
    }
    open fun toEvent(result: R): E? = null
    
    val viewStates: Observable<O>
        get() = stateRelay
    
    val events: Observable<E>
        get() = eventsRelay
    
    /**
     * scan emits defaultState() first, before any result.
     */
    open fun stateReducer(): ObservableTransformer<R, O> = ObservableTransformer<R, O> { upstream ->
        upstream.scan(defaultState()) { previousState, result ->
            processResult(result, previousState)
        }
    }
    
    val latestViewState: O?
        get() = stateRelay.value
    
    override fun onCleared() {
        super.onCleared()
        mainDisposable.safeDispose()
        intentsDisposable.safeDispose()
    }
}
