/*
 * Drives a media list screen as an RxJava intent, action, result and state flow. The LoadItems
 * intent becomes a GetItems action, which asks ItemsLoader for items and emits a Loading result
 * followed by a DisplayItems result for each list loaded. Each result is folded into an immutable
 * ViewState copy holding a loading flag and the item list. Error results are also turned into
 * one-off Error events.
 */
package com.gallavio.media.mvi

import com.gallavio.media.loader.ItemsLoader
import com.gallavio.media.model.Item
import com.gallavio.util.viewmodel.BaseViewModel
import io.reactivex.Observable

class MediaListViewModel(private val itemsLoader: ItemsLoader) :
    BaseViewModel<MediaListViewModel.Intent, MediaListViewModel.ViewState, MediaListViewModel.Action, MediaListViewModel.Result, MediaListViewModel.Event>() {

    data class ViewState(
        val isLoading: Boolean,
        val items: List<Item>
    ) {
        companion object {
            fun defaultViewState() = ViewState(false, listOf())
        }
    }

    override fun defaultState(): ViewState = ViewState.defaultViewState()

    sealed class Intent {
        object LoadItems : Intent()
    }

    override fun processIntent(intent: Intent, currentViewState: ViewState): Observable<Action> =
        when (intent) {
            is Intent.LoadItems -> Observable.just(Action.GetItems)
        }

    sealed class Action {
        object GetItems : Action()
    }

    override fun processAction(action: Action): Observable<Result> =
        when (action) {
            is Action.GetItems -> loadItems()
        }


    sealed class Result {
        object Loading : Result()
        data class DisplayItems(val items: List<Item>) : Result()

        data class Error(val error: Throwable) : Result()
    }


    /**
     * Error keeps any items already shown and only clears isLoading; the failure reaches the view
     * through toEvent.
     */
    override fun processResult(result: Result, currentViewState: ViewState): ViewState =
        when (result) {

            is Result.Loading -> currentViewState.copy(isLoading = true)
            is Result.Error -> currentViewState.copy(isLoading = false)

            is Result.DisplayItems -> {
                currentViewState.copy(
                    isLoading = false,
                    items = result.items
                )
            }


        }

    sealed class Event {
        data class Error(val error: Throwable) : Event()
    }


    override fun handleError(throwable: Throwable): Result = Result.Error(throwable)

    /**
     * Loading is emitted once first, then each list from the loader becomes DisplayItems;
     * map<Result> widens the stream type so startWith accepts Loading.
     */
    private fun loadItems(): Observable<Result> =
        itemsLoader.loadItems().map<Result> {
            Result.DisplayItems(it)
        }.startWith(Result.Loading)


    /**
     * Only Error results become events; every other result yields null.
     */
    override fun toEvent(result: Result): Event? =
        when (result) {
            is Result.Error -> Event.Error(result.error)
            else -> null
        }
}
