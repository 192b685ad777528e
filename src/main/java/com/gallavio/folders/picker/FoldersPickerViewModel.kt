/*
 * Runs a folder picker screen as an intent-to-state pipeline. Each intent becomes an action, each
 * action becomes a stream of results from the repository, and each result becomes a new immutable
 * ViewState or, for errors, a one-off event. Back, OpenSubFolder and CreateFolder all read the
 * current path from the state, so they act relative to the folder being shown. handleError turns
 * any throwable into an Error result carrying a message key.
 */
package com.gallavio.folders.picker

import com.gallavio.folders.FolderPath
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.util.viewmodel.BaseViewModel
import io.reactivex.Observable

class FoldersPickerViewModel(val repository: FoldersViewRepository) :
    BaseViewModel<FoldersPickerViewModel.Intent, FoldersPickerViewModel.ViewState, FoldersPickerViewModel.Action, FoldersPickerViewModel.Result, FoldersPickerViewModel.Event>() {

    sealed class Intent {
        object OpenRootFolder : Intent()
        object Back : Intent()
        class OpenSubFolder(val folder: FolderPathEntry) : Intent()
        class OpenFolder(val folderPath: FolderPath) : Intent()
        class CreateFolder(val folderName: String) : Intent()
    }

    sealed class Action {
        class ShowFolder(val folderPath: FolderPath) : Action()
        class CreateFolder(val currentPath: FolderPath, val folderName: String) : Action()
    }

    sealed class Result {
        object Loading : Result()

        class Error(val messageKey: String) : Result()

        class DisplayItems(
            val currentPath: FolderPath,
            val entries: List<FoldersViewRepository.FolderEntry>
        ) : Result()
    }

    data class ViewState(
        val currentPath: FolderPath = FolderPath.EMPTY,
        val entries: List<FoldersViewRepository.FolderEntry> = emptyList(),
        val isLoading: Boolean = true
    )

    sealed class Event {

        data class Error(val message: String) : Event()
    }

    /**
     * The initial state has an empty path and isLoading set to true, so the screen shows loading
     * until the first DisplayItems arrives.
     */
    override fun defaultState(): ViewState = ViewState()

    /**
     * Only OpenRootFolder queries the repository here, wrapping the root as a one-entry path built
     * from EMPTY. The other intents build their action at once from the current path; for example,
     * Back gives ShowFolder with the parent of currentPath.
     */
    override fun processIntent(intent: Intent, currentViewState: ViewState): Observable<Action> =
        when (intent) {
            is Intent.OpenRootFolder ->
                repository
                    .getRootFolder()
                    .toObservable()
                    .map { Action.ShowFolder(FolderPath.EMPTY.pathToChildFolder(FolderPathEntry(it.name, it.folderId, it.isShared))) }

            is Intent.Back ->
                Observable.just(Action.ShowFolder(currentViewState.currentPath.pathToParent()))

            is Intent.OpenSubFolder ->
                Observable.just(Action.ShowFolder(currentViewState.currentPath.pathToChildFolder(intent.folder)))

            is Intent.CreateFolder ->
                Observable.just(Action.CreateFolder(currentViewState.currentPath, intent.folderName))

            is Intent.OpenFolder ->
                Observable.just(Action.ShowFolder(intent.folderPath))
        }

    override fun processAction(action: Action): Observable<Result> =
        when (action) {
            is Action.ShowFolder -> {
                // Loading comes first, then one DisplayItems with the folder's subfolders. The
                // path in the state changes only when that list arrives.
                repository
                    .getSubfolders(action.folderPath.guid())
                    .map<Result> { Result.DisplayItems(action.folderPath, it) }
                    .toObservable()
                    .startWith(Result.Loading)
            }
            is Action.CreateFolder -> {
                // The new folder is created under the current path's guid, converted to Long. The
                // same folder's subfolders are then reloaded so the new entry shows up, and the
                // path stays the same.
                repository
                    .createFolder(action.folderName, action.currentPath.guid().toLong())
                    .flatMap {
                        repository
                            .getSubfolders(action.currentPath.guid())
                    }
                    .map<Result> { Result.DisplayItems(action.currentPath, it) }
                    .toObservable()
                    .startWith(Result.Loading)
            }
        }

    /**
     * Error only clears isLoading, so the previous path and entries stay on screen.
     */
    override fun processResult(result: Result, currentViewState: ViewState): ViewState =
        when (result) {
            is Result.Loading ->
                currentViewState.copy(isLoading = true)

            is Result.Error ->
                currentViewState.copy(isLoading = false)

            is Result.DisplayItems ->
                currentViewState.copy(currentPath = result.currentPath, entries = result.entries, isLoading = false)
        }

    /**
     * Only Error produces an event. Its message field holds the message key, not resolved text.
     */
    override fun toEvent(result: Result): Event? =
        when (result) {
            is Result.Error -> Event.Error(result.messageKey)
            is Result.DisplayItems -> null
            else -> null
        }

    /**
     * Every throwable maps to the same key, so the user never sees the specific cause.
     */
    override fun handleError(throwable: Throwable): Result =
        Result.Error("common_something_went_wrong_please_try_again")
}
