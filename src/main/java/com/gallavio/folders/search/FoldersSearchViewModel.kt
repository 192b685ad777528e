/*
 * Drives a folder search screen through the BaseViewModel pipeline: intents become actions,
 * actions become results, and each result is folded into a ViewState. Initialize stores the folder
 * id that every later search is scoped to, so it needs to arrive before any Search; otherwise the
 * default empty folderId is used. Non-empty, changed queries start a recursive repository search
 * that emits Loading before its entries. handleError maps any throwable to a Result.Error, and
 * toEvent turns only that result into a one-off Event.
 */
package com.gallavio.folders.search

import com.gallavio.folders.FoldersViewRepository
import com.gallavio.util.viewmodel.BaseViewModel

import io.reactivex.Observable

class FoldersSearchViewModel(
    private val repository: FoldersViewRepository
) : BaseViewModel<
        FoldersSearchViewModel.Intent,
        FoldersSearchViewModel.ViewState,
        FoldersSearchViewModel.Action,
        FoldersSearchViewModel.Result,
        FoldersSearchViewModel.Event
        >() {

    sealed class Intent {
        class Initialize(val folderId: String) : Intent()
        class Search(val searchQuery: String) : Intent()
    }

    sealed class Result {
        class DisplaySearch(val searchQuery: String, val entries: List<FoldersViewRepository.Item>) :
            Result()

        class InitializeResult(val folderId: String) :
            Result()

        class Error(val message: String) : Result()

        object Loading : Result()
    }

    sealed class Action {
        class Initialize(val folderId: String) : Action()
        class ShowSearch(val folderId: String, val searchQuery: String) : Action()
        object ShowEmptySearch : Action()
    }

    sealed class Event {
        data class Error(val message: String) : Event()
    }

    data class ViewState(
        val folderId: String = "",
        val searchQuery: String = "",
        val entries: List<FoldersViewRepository.Item> = emptyList(),
        val isLoading: Boolean = true
    )

    override fun defaultState() = ViewState()

    // An empty query clears the results without calling the repository. A query equal to the
    // stored one emits nothing, so sending "ab" twice runs only one search. The folder id comes
    // from the current state, not from the intent.
    override fun processIntent(intent: Intent, currentViewState: ViewState): Observable<Action> = when (intent) {
        is Intent.Initialize -> {
            Observable.just(Action.Initialize(intent.folderId))
        }
        is Intent.Search -> {
            when {
                intent.searchQuery.isEmpty() -> {
                    Observable.just(Action.ShowEmptySearch)
                }
                (intent.searchQuery != currentViewState.searchQuery) -> {
                    Observable.just(Action.ShowSearch(currentViewState.folderId, intent.searchQuery))
                }
                else -> {
                    // Query unchanged: the current results are still valid
                    Observable.empty()
                }
            }
        }
    }

    override fun processAction(action: Action): Observable<Result> = when (action) {
        is Action.Initialize -> {
            Observable.just(Result.InitializeResult(folderId = action.folderId))
        }
        is Action.ShowEmptySearch -> {
            Observable.just(Result.DisplaySearch(searchQuery = "", entries = listOf()))
        }
        is Action.ShowSearch -> {
            // startWith puts Loading ahead of the Single's entries so the state shows progress
            // first. map<Result> widens the element type so that startWith accepts Loading.
            repository
                .searchRecursiveFolderItems(action.searchQuery, action.folderId)
                .map<Result> { entries -> Result.DisplaySearch(action.searchQuery, entries) }
                .toObservable()
                .startWith(Result.Loading)
        }
    }

    override fun processResult(
        result: Result,
        currentViewState: FoldersSearchViewModel.ViewState
    ): ViewState {
        return when (result) {
            is Result.InitializeResult -> {
                // defaultState starts with isLoading true, so initialization is what first clears
                // the loading flag.
                currentViewState.copy(folderId = result.folderId, isLoading = false)
            }
            is Result.DisplaySearch -> {
                currentViewState.copy(
                    searchQuery = result.searchQuery,
                    entries = result.entries,
                    isLoading = false
                )
            }
            is Result.Loading -> {
                currentViewState.copy(isLoading = true)
            }
            is Result.Error -> {
                // Only the loading flag is cleared, so the previous query and entries stay on
                // screen. The message reaches the UI through toEvent instead.
                currentViewState.copy(isLoading = false)
            }
        }
    }

    override fun handleError(throwable: Throwable): Result {
        // The throwable is ignored, and every failure yields the same message key.
        return Result.Error("common_something_went_wrong_please_try_again")
    }

    override fun toEvent(result: Result): Event? {
        return when (result) {
            is Result.Error -> {
                Event.Error(result.message)
            }
            else -> {
                null
            }
        }
    }
}
