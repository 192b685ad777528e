/*
 * Runs a folder-browsing screen: listing a folder's items, creating, renaming and deleting
 * folders, moving, removing and deleting files, downloads, share links and multi-selection. Data
 * moves in four steps. processIntent reads each FolderIntent against the current ModelState and
 * turns it into Actions. processAction turns each Action into a stream of Results, mostly by
 * calling the repository. processResult folds each Result into a new ModelState, and toEvent turns
 * a few Results into one-shot Events. Actions carry every path and GUID they need, copied from
 * state when the intent arrives, so the repository work never reads ModelState.
 */
package com.gallavio.folders.ui

import com.gallavio.folders.AddToCurrentFolder
import com.gallavio.folders.BackFolder
import com.gallavio.folders.CreateFolder
import com.gallavio.folders.DeleteCurrentFolder
import com.gallavio.folders.DeleteFile
import com.gallavio.folders.DeleteFolder
import com.gallavio.folders.DeleteLinkCurrent
import com.gallavio.folders.DeleteLinkFolder
import com.gallavio.folders.DeleteSelected
import com.gallavio.folders.DismissAllSelections
import com.gallavio.folders.DownloadFiles
import com.gallavio.folders.EnterMultiselect
import com.gallavio.folders.FolderIntent
import com.gallavio.folders.FolderPath
import com.gallavio.folders.FolderPathEntry
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.InitializeWithFolder
import com.gallavio.folders.InitializeWithRoot
import com.gallavio.folders.MoveFilesToFolder
import com.gallavio.folders.NetworkStatusChanged
import com.gallavio.folders.OpenFolder
import com.gallavio.folders.OpenSubFolder
import com.gallavio.folders.ReloadCurrentFolder
import com.gallavio.folders.RemoveFilesFromFolder
import com.gallavio.folders.RenameCurrentFolder
import com.gallavio.folders.RenameFolder
import com.gallavio.folders.ScreenVisible
import com.gallavio.folders.SelectAll
import com.gallavio.folders.ShareLinkCurrent
import com.gallavio.folders.ShareLinkFolder
import com.gallavio.folders.ToggleFileSelect
import com.gallavio.folders.ToggleFolderSelect
import com.gallavio.sapi.SAPIException
import com.gallavio.util.RxLog
import com.gallavio.util.observableOf
import com.gallavio.util.viewmodel.BaseViewModel

import io.reactivex.Observable

/**
 * maxSelectableItemsCount caps the combined count of selected files and folders. It is checked
 * twice, once when toggle intents are mapped and again when toggle results are reduced, so the
 * selection never grows past it.
 */
class FoldersViewModel(
    val repository: FoldersViewRepository,
    val maxSelectableItemsCount: Int
) : BaseViewModel<FolderIntent, ModelState, FoldersViewModel.Action, FoldersViewModel.Result, FoldersViewModel.Event>() {

    /**
     * Every Result passes through processResult. Error, DisplayLink, Success and
     * TooMuchItemsSelected are also turned into Events by toEvent.
     */
    sealed class Result {
        /**
         * Replaces both the current path and the entries, and clears every selection.
         */
        class ChangeFolder(val path: FolderPath, val entries: List<FoldersViewRepository.Entry>) : Result()
        /**
         * Replaces only the entries and keeps the current path. Selections are cleared as well.
         */
        class DisplayItems(
            val entries: List<FoldersViewRepository.Entry>
        ) : Result()
        /**
         * messageKey is a string key, passed unchanged to Event.Success.
         */
        class Success(val messageKey: String) : Result()
        /**
         * Built by handleError. In state it only clears isLoading.
         */
        class Error(val errorCode: String) : Result()
        /**
         * Put first with startWith by most repository-backed actions, so isLoading stays true
         * until a later result clears it.
         */
        object Loading : Result()
        class NetworkStatusChanged(val isConnected: Boolean) : Result()
        /**
         * When mediaType is "audio", the file is also toggled in the track subset.
         */
        class ToggleFileSelect(val fileGuid: String, val mediaType: String): Result()
        class ToggleFolderSelect(val folderGuid: String): Result()
        object DismissAllSelections : Result()
        object SelectAll : Result()
        object EnterMultiselect : Result()
        /**
         * Comes from Action.TooMuchItemsSelected, which processIntent adds after a selection that
         * hits the limit.
         */
        class TooMuchItemsSelected(val messageKey: String): Result()
        class DisplayLink(val link: String): Result()
    }

    sealed class Event {
        data class Error(val message: String) : Event()
        data class DisplayLink(val shareLink: String): Event()
        data class Success(val message: String) : Event()
        /**
         * maxCount carries maxSelectableItemsCount next to the key.
         */
        data class TooMuchItemsSelected(val message: String, val maxCount: Int): Event()
    }

    /**
     * processAction takes no state, so each Action must hold every path and GUID it needs,
     * captured from state by processIntent.
     */
    sealed class Action {
        /**
         * Same as ShowFolder, but without the leading Loading result.
         */
        class ShowFolderWithoutLoading(val folderPath: FolderPath) : Action()
        class ShowFolder(val folderPath: FolderPath) : Action()
        class CreateFolder(val fromPath: FolderPath, val folderName: String) : Action()
        class DeleteFolder(val guid: String, val fromPath: FolderPath) : Action()
        class RenameFolder(val guid: String, val fromPath: FolderPath, val folderName: String) : Action()
        class RemoveFilesFromFolder(val fileGuids: Set<String>, val folderGuid: String) : Action()
        class MoveFilesToFolder(val fileGuids: Set<String>, val toFolderPath: FolderPath) : Action()
        /**
         * Handled the same way as MoveFilesToFolder, through repository.moveFilesToFolder; only
         * the success message key differs.
         */
        class AddFilesToFolder(val fileGuids: Set<String>, val toFolderPath: FolderPath ): Action()
        class DeleteFile(val fileGuid: String, val folderGuid: String) : Action()
        class DownloadFiles(val fileGuids: Set<String>, val bwsForced: Boolean) : Action()
        class NetworkStatusChanged(val isConnected: Boolean) : Action()
        class ToggleFileSelect(val fileGuid: String, val mediaType: String) : Action()
        class ToggleFolderSelect(val folderGuid: String) : Action()
        object DismissAllSelections : Action()
        object SelectAll : Action()
        class DeleteFiles(val fileGuids: Set<String>, val folderGuid: String) : Action()
        /**
         * folderGuid names the folder whose items are reloaded after both deletions.
         */
        class DeleteFilesAndFolders(val fileGuids: Set<String>, val folderGuids: Set<String>, val folderGuid: String) :Action()
        class ShareLink(val folderGuid: String) : Action()
        /**
         * Unlike ShareLink, this also reloads fromPath and re-emits it marked as shared.
         */
        class ShareLinkCurrent(val fromPath: FolderPath, val folderGuid: String) : Action()
        class DeleteLink(val fromPath: FolderPath, val folderGuid: String) : Action()
        class DeleteLinkCurrent(val fromPath: FolderPath, val folderGuid: String) : Action()
        object EnterMultiselect : Action()
        object TooMuchItemsSelected : Action()
    }

    /**
     * Initial state before any intent has been handled.
     */
    override fun defaultState(): ModelState {
        return ModelState()
    }

    /**
     * Most intents yield exactly one Action. ScreenVisible can yield none, and InitializeWithRoot
     * or InitializeWithFolder yield none when no folder comes back. The selection toggles,
     * SelectAll and a reconnect with no folder shown can yield two.
     */
    override fun processIntent(intent: FolderIntent, currentViewState: ModelState): Observable<Action> =
        when {
            intent is InitializeWithRoot -> getInitializeWithRoot()
            intent is InitializeWithFolder -> getInitializeWithFolder(intent.folderGuid)
            // Appends the chosen folder to the current path, so BackFolder can later return
            // through pathToParent.
            intent is OpenSubFolder -> Observable.just(
                Action.ShowFolder(folderPath = currentViewState.currentPath.pathToChildFolder(intent.folder))
            )
            intent is OpenFolder -> Observable.just(
                Action.ShowFolder(folderPath = intent.folderPath)
            )
            intent is BackFolder -> Observable.just(
                Action.ShowFolder(folderPath = currentViewState.currentPath.pathToParent())
            )
            intent is CreateFolder -> Observable.just(
                Action.CreateFolder(fromPath = currentViewState.currentPath, folderName = intent.folderName)
            )
            intent is DeleteFolder -> Observable.just(
                Action.DeleteFolder(guid = intent.folderGuid, fromPath = currentViewState.currentPath)
            )
            // Uses the shown folder's GUID, so in processAction fromPath.guid() equals guid and
            // the screen moves to the parent.
            intent is DeleteCurrentFolder -> Observable.just(
                Action.DeleteFolder(guid = currentViewState.folderGuid(), fromPath = currentViewState.currentPath)
            )
            intent is RenameFolder -> Observable.just(
                Action.RenameFolder(
                    guid = intent.folderGuid, fromPath = currentViewState.currentPath, folderName = intent.folderName
                )
            )
            // Like DeleteCurrentFolder, fromPath.guid() equals guid here, which makes
            // processAction rebuild the path with the new name.
            intent is RenameCurrentFolder -> Observable.just(
                Action.RenameFolder(
                    guid = currentViewState.folderGuid(), fromPath = currentViewState.currentPath,
                    folderName = intent.folderName
                )
            )
            intent is NetworkStatusChanged -> {
                // Coming back online without a loaded folder reloads the root
                if (currentViewState.currentPath.isEmpty()) {
                    // Only a change from offline to online reloads the root. startWith puts the
                    // status action first, so isConnected is updated before ShowFolder. If the
                    // root lookup fails, only the status action goes out.
                    if (!currentViewState.isConnected && intent.isConnected) {
                        this.getInitializeWithRoot()
                .startWith(Action.NetworkStatusChanged(intent.isConnected))
                    } else {
                        Observable.just(Action.NetworkStatusChanged(intent.isConnected))
                    }
                } else {
                    Observable.just(
                        Action.NetworkStatusChanged(isConnected = intent.isConnected)
                    )
                }
            }
            // Nothing is emitted while a load is running or when no folder is shown. Otherwise the
            // current folder is reloaded without a Loading result.
            intent is ScreenVisible -> if (currentViewState.isLoading || currentViewState.currentPath.isEmpty()) {
                Observable.empty()
            } else {
                Observable.just(Action.ShowFolderWithoutLoading(currentViewState.currentPath))
            }
                // Full reload of the shown folder, with Loading.
                intent is ReloadCurrentFolder -> {
                    Observable.just(
                        Action.ShowFolder(folderPath = currentViewState.currentPath))
                }
            // Removes the files from the shown folder, whose GUID comes from state.
            intent is RemoveFilesFromFolder -> Observable.just(
                    Action.RemoveFilesFromFolder(
                            fileGuids = intent.fileGuids, folderGuid = currentViewState.folderGuid()))
            // The target path comes from the intent. After the move, processAction opens that
            // target folder.
            intent is MoveFilesToFolder -> Observable.just(
                    Action.MoveFilesToFolder(
                            fileGuids = intent.fileGuids, toFolderPath = intent.toFolderPath))

            intent is DeleteFile -> Observable.just(
                    Action.DeleteFile(
                        fileGuid = intent.fileGuid, folderGuid = currentViewState.folderGuid()))

            // The intent's filesGuid set becomes the action's fileGuids.
            intent is DownloadFiles -> Observable.just(
                Action.DownloadFiles(fileGuids = intent.filesGuid, bwsForced = intent.bwsForced))
            // Example with a limit of 3: if 2 folders and 1 file are selected, tapping an
            // unselected file emits the toggle and then TooMuchItemsSelected, and processResult
            // rejects the toggle with the same test. Tapping an already selected file always
            // passes, because it deselects.
            intent is ToggleFileSelect -> {
                val action: Action = Action.ToggleFileSelect(intent.fileGuid, intent.mediaType)
                when {
                    (!currentViewState.selectedFilesGuids.contains(intent.fileGuid) &&
                        currentViewState.selectedFolderGuids.size + currentViewState.selectedFilesGuids.size >= maxSelectableItemsCount) ->
                        observableOf(action, Action.TooMuchItemsSelected)
                    else -> observableOf(action)
                }
            }
            // Same limit rule as ToggleFileSelect, this time tested against selectedFolderGuids.
            intent is ToggleFolderSelect -> {
                val action: Action = Action.ToggleFolderSelect(intent.folderGuid)
                when {
                (!currentViewState.selectedFolderGuids.contains(intent.folderGuid) &&
                    currentViewState.selectedFolderGuids.size + currentViewState.selectedFilesGuids.size >= maxSelectableItemsCount) ->
                    observableOf(action, Action.TooMuchItemsSelected)
                else -> observableOf(action)
                }}
            intent is DismissAllSelections -> Observable.just(Action.DismissAllSelections)
            // Warns only when the shown entries outnumber the limit. processResult then selects a
            // capped subset. Example with a limit of 5 and 7 entries: SelectAll is followed by
            // TooMuchItemsSelected.
            intent is SelectAll -> when {
                (currentViewState.entries.size > maxSelectableItemsCount) ->
                    observableOf(Action.SelectAll, Action.TooMuchItemsSelected)
                else -> observableOf(Action.SelectAll as Action)
            }
            // Captures both selected sets and the shown folder's GUID, which is reloaded once the
            // deletions finish.
            intent is DeleteSelected -> {
                Observable.just(Action.DeleteFilesAndFolders(
                    currentViewState.selectedFilesGuids,
                    currentViewState.selectedFolderGuids,
                    currentViewState.folderGuid()))
            }
            intent is EnterMultiselect -> Observable.just(Action.EnterMultiselect)
            intent is ShareLinkCurrent -> Observable.just(
                Action.ShareLinkCurrent(
                    fromPath = currentViewState.currentPath, folderGuid = currentViewState.folderGuid()))
            // Carries no path, because ShareLink reloads nothing.
            intent is ShareLinkFolder -> Observable.just(
                Action.ShareLink(folderGuid = intent.folderGuid))
            // The current path is carried so that its items are reloaded after the link is
            // removed.
            intent is DeleteLinkFolder -> Observable.just(Action.DeleteLink(
                fromPath = currentViewState.currentPath,
                folderGuid = intent.folderGuid
            ))
            intent is DeleteLinkCurrent -> Observable.just(
                Action.DeleteLinkCurrent(currentViewState.currentPath, folderGuid = currentViewState.folderGuid()))
            // The target is the shown folder, so processAction reloads it and re-emits it as
            // ChangeFolder.
            intent is AddToCurrentFolder -> Observable.just(
                Action.AddFilesToFolder(
                    fileGuids = intent.fileGuids, toFolderPath = currentViewState.currentPath))
            else -> throw NoWhenBranchMatchedException()
        }

    /**
     * Wraps the single folder as a one-entry FolderPath. Unlike getInitializeWithRoot, errors are
     * not logged or swallowed here, so a failed lookup reaches the stream as an error.
     */
    private fun getInitializeWithFolder(folderId: String): Observable<Action> = repository.getFolder(folderId)
        .toMaybe()
        .toObservable()
        .map { Action.ShowFolder(FolderPath(listOf(it), false)) as Action }

    /**
     * Errors are logged through RxLog and then turned into completion, so a failed lookup emits no
     * Action and leaves the path unchanged. If that path is empty, the next offline-to-online
     * change retries through the NetworkStatusChanged branch.
     */
    private fun getInitializeWithRoot(): Observable<Action> =
        repository.getRootFolder()
            .toMaybe()
            .compose(RxLog.maybeError(TAG_LOG, "Error while getting root folder."))
            .onErrorComplete()
            .toObservable()
            .map { Action.ShowFolder(FolderPath(listOf(it), true)) as Action }

    /**
     * Loads the items of the folder whose GUID the path reports through guid().
     */
    private fun retrieveItems(folderPath: FolderPath): Observable<List<FoldersViewRepository.Entry>> =
        retrieveItems(folderPath.guid())

    /**
     * Converts the repository's collection to a List and exposes it as an Observable for the
     * flatMap chains in processAction.
     */
    private fun retrieveItems(guid: String): Observable<List<FoldersViewRepository.Entry>> =
        repository.getFolderItems(guid)
            .map { it.toList() }
            .toObservable()

    /**
     * Mutating actions usually follow one pattern: Loading first, then the repository call, then a
     * reload of the affected folder, so the emitted entries reflect the change. GUIDs are strings
     * and are converted with toLong() where the repository takes numbers, which throws
     * NumberFormatException on non-numeric text.
     */
    override fun processAction(action: Action): Observable<Result> = when {
            // The new folder is created under fromPath's folder, and that folder's items are
            // reloaded. The path itself is unchanged.
            action is Action.CreateFolder -> repository.createFolder(
                action.folderName, action.fromPath.guid().toLong()
            ).flatMapObservable {
                retrieveItems(action.fromPath.guid()).flatMap { Observable.just(Result.DisplayItems(it) as Result) }
            }.startWith(Result.Loading)
            action is Action.DeleteFolder -> repository.deleteFolder(action.guid.toLong())
                .flatMapObservable {
                    // Deleting the folder being shown moves back to its parent
                    if (action.fromPath.guid() == action.guid) {
                        // Example: with Root/A/B shown, deleting B loads Root/A's items, and
                        // ChangeFolder sets the path to Root/A.
                        retrieveItems(action.fromPath.pathToParent()).flatMap {
                            Observable.just(Result.ChangeFolder(action.fromPath.pathToParent(), it) as Result)
                        }
                    } else {
                        // A child folder was deleted, so the path stays and only the entries
                        // refresh.
                        retrieveItems(action.fromPath).flatMap { Observable.just(Result.DisplayItems(it) as Result) }
                    }
                }.startWith (Result.Loading)
            action is Action.RenameFolder -> repository.renameFolder(action.guid.toLong(), action.folderName)
                .flatMapObservable {
                    // Renaming the shown folder re-emits its path, with the new name, through
                    // ChangeFolder. Renaming a child only refreshes the entries.
                    if (action.fromPath.guid() == action.guid) {
                        // Drops the last entry and appends one with the new name, the same GUID
                        // and the old isShared flag. Example: Root/A/Old becomes Root/A/New.
                        val renamed = action.fromPath.pathToParent().pathToChildFolder(
                            FolderPathEntry(action.folderName, action.guid, action.fromPath.entries.last().isShared))
                        // Reloading from the old fromPath is fine, because the folder's GUID,
                        // which guid() reports, has not changed.
                        retrieveItems(action.fromPath)
                            .flatMap { Observable.just(Result.ChangeFolder(renamed, it) as Result) }
                    } else {
                        retrieveItems(action.fromPath).flatMap { Observable.just(Result.DisplayItems(it) as Result) }
                    }
                }.startWith(Result.Loading)
            // Goes through ChangeFolder, so opening any folder also clears selections.
            action is Action.ShowFolder -> retrieveItems(action.folderPath)
                .map { Result.ChangeFolder(action.folderPath, it) as Result }.startWith(Result.Loading)
            // Used by ScreenVisible; with no Loading result, the screen is not put into a loading
            // state.
            action is Action.ShowFolderWithoutLoading -> retrieveItems(action.folderPath)
                .map { Result.ChangeFolder(action.folderPath, it) as Result }
            action is Action.RemoveFilesFromFolder -> {
                // Examples: 1 file gives the suffix "1", 2 files give "2", 5 files give "n", and
                // an empty set gives "0".
                val items = action.fileGuids.size
                // Message keys end with the item count, or "n" for more than two items
                val messageKey =
                    "item_remove_from_folder_success_message__" + (if (items <= 2) items.toString() else "n")
                // andThen reloads only after the removal completes. A failed removal skips both
                // the reload and the success message.
                repository.removeFilesFromFolder(
                        action.fileGuids.map { it.toLong() }, action.folderGuid.toLong())
                    .andThen(retrieveItems(action.folderGuid).flatMap {
                        observableOf(Result.DisplayItems(it), Result.Success(messageKey))
                    })
                    .startWith(Result.Loading)
            }
            // The screen moves into the target folder (ChangeFolder), then Success carries the
            // count-based key.
            action is Action.MoveFilesToFolder -> {
                val items = action.fileGuids.size
                val messageKey = "items_move_to_folder_success_message__" +
                    (if (items <= 2) items.toString() else "n")
                repository.moveFilesToFolder(
                        action.fileGuids.map { it.toLong() }, action.toFolderPath.guid().toLong())
                    .andThen(retrieveItems(action.toFolderPath).flatMap {
                        observableOf(Result.ChangeFolder(action.toFolderPath, it), Result.Success(messageKey))
                    })
                    .startWith(Result.Loading)
            }
            // Same repository call and flow as MoveFilesToFolder, with its own message key.
            action is Action.AddFilesToFolder -> {
                val items = action.fileGuids.size
                val messageKey = "add_to_folders_operation_successfull__" +
                        (if (items <= 2) items.toString() else "n")
                repository.moveFilesToFolder(
                        action.fileGuids.map { it.toLong() }, action.toFolderPath.guid().toLong())
                    .andThen(retrieveItems(action.toFolderPath).flatMap {
                        observableOf(Result.ChangeFolder(action.toFolderPath, it), Result.Success(messageKey))
                    })
                    .startWith(Result.Loading)
            }
            // The single GUID is wrapped in a set for deleteFiles, and the owning folder is
            // reloaded afterwards.
            action is Action.DeleteFile -> repository.deleteFiles(setOf(action.fileGuid))
                    .andThen(retrieveItems(action.folderGuid).flatMap { Observable.just(Result.DisplayItems(it) as Result) })
                    .startWith(Result.Loading)
            // No Loading is emitted. After the request completes, Success comes first, then
            // DismissAllSelections clears the selection.
            action is Action.DownloadFiles -> repository.downloadFiles(action.fileGuids, action.bwsForced)
                .andThen(observableOf(Result.Success("common_downloading"), Result.DismissAllSelections))
            // This and the next five branches only echo the action as a Result, with no repository
            // call.
            action is Action.NetworkStatusChanged -> Observable.just(Result.NetworkStatusChanged(action.isConnected))
            action is Action.ToggleFileSelect -> {
                Observable.just(Result.ToggleFileSelect(action.fileGuid, action.mediaType))
            }
            action is Action.ToggleFolderSelect -> Observable.just(
                Result.ToggleFolderSelect(folderGuid = action.folderGuid))
            action is Action.DismissAllSelections -> Observable.just(Result.DismissAllSelections)
            action is Action.SelectAll -> Observable.just(Result.SelectAll)
            action is Action.EnterMultiselect -> Observable.just(Result.EnterMultiselect)
            action is Action.DeleteFiles -> repository.deleteFiles(action.fileGuids).andThen(
                    retrieveItems(action.folderGuid).flatMap { Observable.just(Result.DisplayItems(it) as Result) }
                ).startWith(Result.Loading)
            // Runs in strict order: files, then folders, then a reload. A failure at any step
            // stops every step after it.
            action is Action.DeleteFilesAndFolders -> repository.deleteFiles(action.fileGuids)
                .andThen(repository.deleteFolders(action.folderGuids.map { it.toLong() }))
                .andThen(retrieveItems(action.folderGuid).flatMap { Observable.just(Result.DisplayItems(it) as Result) })
                .startWith(Result.Loading)
            // Success is emitted at once through startWith, before the link request runs.
            // DisplayLink follows once the link arrives. There is no Loading and no reload.
            action is Action.ShareLink -> repository.getLink(action.folderGuid)
                .flatMapObservable {
                    observableOf(Result.DisplayLink(link = it) as Result)
                }.startWith(Result.Success(messageKey = "sharing_folder_link"))
            // The link is fetched first, then the current folder is reloaded, and the mapper emits
            // the shared path and the link.
            action is Action.ShareLinkCurrent -> repository.getLink(action.folderGuid)
                .flatMapObservable { link ->
                    retrieveItems(action.fromPath).flatMap(ShareLinkCurrentResultMapper(action, link))
                }
                .startWith(Result.Loading)
            // No Loading is emitted. After the link is removed, only the entries are refreshed.
            action is Action.DeleteLink -> repository.deleteLink(action.folderGuid)
                .andThen(retrieveItems(action.fromPath).flatMap { Observable.just(Result.DisplayItems(it) as Result) })
            // Unlike DeleteLink, this re-emits the current path with shared(false), so the path no
            // longer reports the folder as shared.
            action is Action.DeleteLinkCurrent -> repository.deleteLink(action.folderGuid)
                .andThen(retrieveItems(action.fromPath).flatMap {
                    observableOf(Result.ChangeFolder(action.fromPath.shared(false), it) as Result)
                })
                .startWith(Result.Loading)
            // This is the key toEvent passes on, together with maxSelectableItemsCount.
            action is Action.TooMuchItemsSelected -> {
                val messageKey = "multiselect_max_selectable_items_count_message"
                Observable.just(Result.TooMuchItemsSelected(messageKey))
            }
            else -> throw NoWhenBranchMatchedException()
        }

    /**
     * A pure reduction: every branch returns a copy of currentViewState with a few fields changed.
     */
    override fun processResult(result: Result, currentViewState: ModelState): ModelState {
        return when {
            result is Result.Loading -> currentViewState.copy(isLoading = true)
            result is Result.ChangeFolder -> {
                currentViewState.copy(
                    currentPath = result.path,
                    entries = result.entries,
                    isLoading = false,
                    selectedFolderGuids = setOf(),
                    selectedFilesGuids = setOf(),
                    selectedTrackSubsetGuids = setOf(),
                    isMultiselect = false
                )
            }
            result is Result.DisplayItems -> currentViewState.copy(
                entries = result.entries,
                isLoading = false,
                selectedFolderGuids = setOf(),
                selectedFilesGuids = setOf(),
                selectedTrackSubsetGuids = setOf(),
                isMultiselect = false
            )
            result is Result.NetworkStatusChanged -> currentViewState.copy(isConnected = result.isConnected)
            // Error and Success only end loading. Their messages reach the screen through toEvent.
            result is Result.Error -> currentViewState.copy(isLoading = false)
            result is Result.Success -> currentViewState.copy(isLoading = false)
            // Repeats the limit test from processIntent, so a toggle that would pass
            // maxSelectableItemsCount leaves the sets unchanged. Both paths reset isMultiselect.
            result is Result.ToggleFolderSelect -> if (!currentViewState.selectedFolderGuids.contains(result.folderGuid) &&
                (currentViewState.selectedFolderGuids.size + currentViewState.selectedFilesGuids.size) >= maxSelectableItemsCount) {
                currentViewState.copy(isMultiselect = false)
            } else {
                currentViewState.copy(
                    selectedFolderGuids =
                    currentViewState.selectedFolderGuids.toggle(result.folderGuid),
                    isMultiselect = false)}
            // Same limit test as folders. When accepted, an audio file is toggled in
            // selectedTrackSubsetGuids too, keeping that set in step with selectedFilesGuids.
            result is Result.ToggleFileSelect -> if (!currentViewState.selectedFilesGuids.contains(result.fileGuid) &&
                (currentViewState.selectedFolderGuids.size + currentViewState.selectedFilesGuids.size) >= maxSelectableItemsCount) {
                currentViewState.copy(isMultiselect = false)
                } else {
                currentViewState.copy(
                    selectedFilesGuids = currentViewState.selectedFilesGuids.toggle(result.fileGuid),
                    selectedTrackSubsetGuids = if (result.mediaType == "audio") {
                        currentViewState.selectedTrackSubsetGuids.toggle(
                            result.fileGuid)
                    } else {
                        currentViewState.selectedTrackSubsetGuids
                    },
                    isMultiselect = false)
            }
            // Clears all three selection sets together, as ChangeFolder and DisplayItems do.
            result is Result.DismissAllSelections -> currentViewState.copy(
                selectedFolderGuids = setOf(),
                selectedFilesGuids = setOf(),
                selectedTrackSubsetGuids = setOf(),
                isMultiselect = false
            )
            // Replaces any existing selection rather than adding to it.
            result is Result.SelectAll -> {
                // Folders are selected first, files fill the remaining room
                val maxCount = maxSelectableItemsCount
                // take(maxCount) caps folders alone at the limit.
                val folderGuids: Set<String> = currentViewState.entries
                    .filterIsInstance<FoldersViewRepository.FolderEntry>()
                    .take(maxCount).map { it.folderId }.toSet()
                // Room left for files, never below zero. Example with a limit of 5: 2 folders
                // leave 3 files, and 7 folders fill all 5 slots and leave 0.
                val itemsCount = maxCount - folderGuids.size
                val itemEntries = currentViewState.entries
                    .filterIsInstance<FoldersViewRepository.Item>().take(itemsCount)
                // Audio items among the chosen files also make up the track subset.
                val tracks = itemEntries.filter { it.mediaType == "audio" }
                val fileGuids= itemEntries.map { it.guid }.toSet()
                val tracksGuids = tracks.map { it.guid }.toSet()
                    currentViewState.copy(
                            selectedFolderGuids = folderGuids,
                            selectedFilesGuids = fileGuids,
                            selectedTrackSubsetGuids = tracksGuids,
                            isMultiselect = false)
            }
            // Only this result sets isMultiselect to true. Every selection result and every item
            // reload sets it to false.
            result is Result.EnterMultiselect -> currentViewState.copy(isMultiselect = true)
            result is Result.DisplayLink -> currentViewState.copy(isLoading = false)
            result is Result.TooMuchItemsSelected -> currentViewState.copy(isLoading = false)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Only four Result types produce an Event. Every other type returns null.
     */
    override fun toEvent(result: Result) =
        when (result) {
            is Result.Error -> FoldersViewModel.Event.Error(result.errorCode)
            is Result.DisplayLink -> FoldersViewModel.Event.DisplayLink(result.link)
            is Result.Success -> FoldersViewModel.Event.Success(result.messageKey)
            is Result.TooMuchItemsSelected -> FoldersViewModel.Event.TooMuchItemsSelected(
                result.messageKey, maxSelectableItemsCount)
            else -> null
        }

    /**
     * A SAPIException passes its code on as errorCode. Any other throwable gives an Error with an
     * empty code.
     */
    override fun handleError(throwable: Throwable): Result = Result.Error(
            if (throwable is SAPIException) throwable.code else ""
        )

    companion object {
        // Tag used when logging a failed root-folder lookup.
        val TAG_LOG: String = FoldersViewModel::class.java.simpleName
    }
}

/**
 * Returns a new set without elem if it is present, or with it added if not; the receiver stays as
 * it is. Example: {a, b}.toggle(b) is {a}, and {a}.toggle(c) is {a, c}.
 */
private fun <T> Set<T>.toggle(elem: T): Set<T> {
    return if (this.contains(elem)) {
        this - setOf(elem)
    } else {
        this + setOf(elem)
    }
}
