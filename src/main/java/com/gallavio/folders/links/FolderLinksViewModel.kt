/*
 * Drives a screen listing folders that have shared links, as a chain of sealed types: each Intent
 * from the view becomes zero or more Actions in processIntent, each Action becomes a stream of
 * Results in processAction (mostly through FoldersViewRepository), and each Result is folded into
 * the ViewState by processResult. toEvent also turns some Results into Events, so one Result can
 * change state and fire an event at once. Failures become Result.Error through handleError. Folder
 * listing is paged: the cursor is read from, and extended on, the sharedFolders list kept in the
 * state.
 */
package com.gallavio.folders.links

import com.gallavio.folder.sapi.FolderLink
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.FoldersViewRepository.FolderEntry
import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.utils.cursor
import com.gallavio.sapi.utils.hasCursor
import com.gallavio.sapi.utils.plusWithCursor
import com.gallavio.util.observableOf
import com.gallavio.util.viewmodel.BaseViewModel

import io.reactivex.Observable

/**
 * The repository is the only data source; every network call in this class goes through it, so
 * nothing is cached here beyond the current ViewState.
 */
class FolderLinksViewModel(private val repository: FoldersViewRepository) : BaseViewModel<FolderLinksViewModel.Intent, FolderLinksViewModel.ViewState, FolderLinksViewModel.Action, FolderLinksViewModel.Result, FolderLinksViewModel.Event>() {

    /**
     * isConnected takes its default of true here, so the offline flag is set only by an
     * Initialize(false) or NetworkStatusChanged intent.
     */
    override fun defaultState() = ViewState(
            emptyList<FolderEntry>(),
            emptyList<FolderLink>(),
            isLoading = false)

    sealed class Intent {
        // isConnected decides between an initial fetch and just recording that the device is
        // offline.
        class Initialize(val isConnected: Boolean) : Intent()

        object ScreenVisible : Intent()

        object LoadMoreLinks : Intent()

        class DeleteFolder(val folderId: String) : Intent()

        class RetrieveSharedLink(val folderId: String) : Intent()

        class RenameFolder(val folderId: String, val folderName: String) : Intent()

        class ShareLinkFolder(val folderId: String) : Intent()

        class SavePassword(val folderId: String, val password: String) : Intent()

        class SaveExpirationDays(val folderId: String, val expiresInMinutes: Long) : Intent()

        class SaveMSOfficeCollaboration(val folderId: String, val enabled: Boolean) : Intent()

        class DeleteLinkFolder(val folderId: String) : Intent()

        class NetworkStatusChanged(val isConnected: Boolean) : Intent()
    }

    sealed class Action {
        object GetSharedFolders : Action()

        /**
         * Handled exactly like GetSharedFolders in processAction; it differs only in being
         * triggered by ScreenVisible instead of Initialize or reconnection.
         */
        object SilentGetFolderShare : Action()

        class LoadMoreLinks(val cursor: String) : Action()

        class RetrieveSharedLink(val folderId: String) : Action()

        class DeleteFolder(val folderId: String) : Action()

        class RenameFolder(val folderId: String, val folderName: String) : Action()

        class ShareLinkFolder(val folderId: String) : Action()

        class SavePassword(val folderId: String, val password: String) : Action()

        class SaveExpirationInMinutes(val folderId: String, val expiresInMinutes: Long) : Action()

        class SaveMSOfficeCollaboration(val folderId: String, val enabled: Boolean) : Action()

        class DeleteLinkFolder(val folderId: String) : Action()

        class NetworkStatusChanged(val isConnected: Boolean) : Action()
    }

    sealed class Result {
        object Loading : Result()

        class DisplayItems(val folders: List<FolderEntry>) : Result()

        class DisplayMoreItems(val moreItems: List<FolderEntry>) : Result()

        class DisplayLinkItems(val links: List<FolderLink>) : Result()

        class SavePassword(val password: String) : Result()

        class SaveExpirationDays(val expiresInMinutes: Long) : Result()

        class SaveMSOfficeCollaboration(val enabled: Boolean) : Result()

        class ShareLink(val link: String) : Result()

        class Error(val errorCode: String) : Result()

        class NetworkStatusChanged(val isConnected: Boolean) : Result()
    }

    /**
     * sharedFolders replaces on a full refresh and grows on paging; sharedFolderLinks holds the
     * link details of the folder last fetched with RetrieveSharedLink.
     */
    data class ViewState(
            val sharedFolders: List<FolderEntry>,
            val sharedFolderLinks: List<FolderLink> = emptyList(),
            val isLoading: Boolean,
            val isConnected: Boolean = true)


    /**
     * One-shot notifications for the view, derived from Results by toEvent rather than kept in the
     * state.
     */
    sealed class Event {
        data class Error(val message: String) : Event()
        data class SavePassword(val password: String) : Event()
        data class SaveExpirationDays(val expiresInMinutes: Long) : Event()
        data class SaveMSOfficeCollaboration(val enabled: Boolean) : Event()
        data class DisplayLinkItems(val links: List<FolderLink>) : Event()
        data class ShareLink(val link: String) : Event()
    }

    /**
     * The SavePassword, SaveExpirationDays and SaveMSOfficeCollaboration intents emit two actions
     * in order, the save and then RetrieveSharedLink for the same folder, so the link details are
     * fetched again after each change.
     */
    override fun processIntent(intent: Intent, currentViewState: ViewState): Observable<Action> = when (intent) {
        is Intent.Initialize -> {
            // Offline start skips fetching entirely; the list stays empty until a reconnect
            // triggers GetSharedFolders.
            if (intent.isConnected) {
                Observable.just<Action>(Action.GetSharedFolders)
            } else Observable.just<Action>(Action.NetworkStatusChanged(false))
        }
        is Intent.ScreenVisible -> if (!currentViewState.isLoading)
            // Only when no refresh is in progress, so showing the screen during a load does not
            // stack a second refresh.
            Observable.just<Action>(Action.SilentGetFolderShare)
        else
            Observable.empty<Action>()

        is Intent.LoadMoreLinks -> if (currentViewState.sharedFolders.hasCursor())
            // cursor() may still return null after hasCursor() is true; that case also yields no
            // action.
            currentViewState.sharedFolders.cursor()?.let { cursor ->
                Observable.just<Action>(Action.LoadMoreLinks(cursor))
            } ?: Observable.empty<Action>()
        else Observable.empty<Action>()
        is Intent.RetrieveSharedLink -> Observable.just<Action>(Action.RetrieveSharedLink(intent.folderId))
        is Intent.DeleteFolder -> Observable.just<Action>(Action.DeleteFolder(intent.folderId))
        is Intent.RenameFolder -> Observable.just<Action>(Action.RenameFolder(intent.folderId, intent.folderName))
        is Intent.ShareLinkFolder -> Observable.just<Action>(Action.ShareLinkFolder(intent.folderId))
        is Intent.SavePassword -> observableOf<Action>(
                Action.SavePassword(intent.folderId, intent.password),
                Action.RetrieveSharedLink(intent.folderId)
        )
        is Intent.SaveExpirationDays -> observableOf<Action>(
                Action.SaveExpirationInMinutes(intent.folderId, intent.expiresInMinutes),
                Action.RetrieveSharedLink(intent.folderId)
        )
        is Intent.SaveMSOfficeCollaboration -> observableOf<Action>(
                Action.SaveMSOfficeCollaboration(intent.folderId, intent.enabled),
                Action.RetrieveSharedLink(intent.folderId)
        )
        is Intent.DeleteLinkFolder -> Observable.just<Action>(Action.DeleteLinkFolder(intent.folderId))
        is Intent.NetworkStatusChanged -> {
            // Refetch only on an offline-to-online transition. Example: state isConnected=false,
            // intent true gives NetworkStatusChanged(true) then GetSharedFolders; true to true, or
            // any change to false, only updates the flag.
            if (intent.isConnected && !currentViewState.isConnected) {
                observableOf<Action>(
                        Action.NetworkStatusChanged(intent.isConnected),
                        Action.GetSharedFolders
                )
            } else {
                observableOf<Action>(
                        Action.NetworkStatusChanged(intent.isConnected)
                )
            }
        }
    }

    /**
     * Delete, rename and link deletion are each followed by a full refresh of the list; the other
     * repository actions emit a single Result. toLong throws NumberFormatException for a folder id
     * that is not numeric.
     */
    override fun processAction(action: Action): Observable<Result> = when (action) {
        is Action.GetSharedFolders -> refreshItems()
        is Action.LoadMoreLinks -> getMoreLinks(action.cursor)
        is Action.SilentGetFolderShare -> refreshItems()
        is Action.DeleteFolder -> repository.deleteFolder(action.folderId.toLong())
                .toObservable()
                .flatMap { refreshItems() }
        is Action.RenameFolder -> repository.renameFolder(action.folderId.toLong(), action.folderName)
                .toObservable()
                .flatMap { refreshItems() }
        is Action.DeleteLinkFolder -> repository.deleteLink(action.folderId)
                .andThen(refreshItems())
        is Action.ShareLinkFolder -> repository.getLink(action.folderId)
                .flatMapObservable {
                    // The fetched link string is passed on so toEvent can hand it to the view as
                    // Event.ShareLink.
                    observableOf<Result>(Result.ShareLink(it))
                }
        is Action.SaveExpirationInMinutes -> repository.setExpirationInMinutes(action.folderId, action.expiresInMinutes)
                .flatMapObservable {
                    // The Result echoes the minutes that were requested, not a value read back
                    // from the repository.
                    observableOf<Result>(Result.SaveExpirationDays(action.expiresInMinutes))
                }
        is Action.SavePassword -> repository.setPassword(action.folderId, action.password)
                .flatMapObservable {
                    observableOf<Result>(Result.SavePassword(action.password))
                }
        is Action.RetrieveSharedLink -> repository.retrieveFolderWithLink(action.folderId)
                .flatMapObservable {
                    // This Result both stores the links in the state and is emitted as
                    // Event.DisplayLinkItems.
                    observableOf<Result>(Result.DisplayLinkItems(it))
                }
        is Action.SaveMSOfficeCollaboration -> repository.setMSOfficeCollaboration(action.folderId, action.enabled)
                .flatMapObservable {
                    observableOf<Result>(Result.SaveMSOfficeCollaboration(action.enabled))
                }
        is Action.NetworkStatusChanged -> Observable.just<Result>(Result.NetworkStatusChanged(action.isConnected))
    }

    /**
     * Only SAPIException carries a code; any other throwable, or a SAPIException whose code is
     * null, produces an Error with an empty code.
     */
    override fun handleError(throwable: Throwable): Result = Result.Error((throwable as? SAPIException)?.code
            ?: "")

    /**
     * Emits Loading first, then DisplayItems, so isLoading is true for the whole fetch and the
     * list is then replaced, dropping any pages loaded before.
     */
    private fun refreshItems(): Observable<Result> =
            repository.getLinkedFolders()
                    .map<Result> { Result.DisplayItems(it) }
                    .toObservable()
                    .startWith(Result.Loading)

    /**
     * Emits no Loading, so isLoading is unchanged while a page loads; the new page is appended by
     * processResult rather than replacing the list.
     */
    private fun getMoreLinks(cursor: String): Observable<Result> =
            repository.getLinkedFolders(cursor)
                    .map<Result> { Result.DisplayMoreItems(it) }
                    .toObservable()

    /**
     * Loading is the only Result that sets isLoading to true. NetworkStatusChanged changes only
     * isConnected and leaves isLoading as it was, while every other Result clears it.
     */
    override fun processResult(result: Result, currentViewState: ViewState): ViewState = when (result) {
        is Result.DisplayItems -> currentViewState.copy(
                sharedFolders = result.folders,
                isLoading = false)
        is Result.DisplayMoreItems -> currentViewState.copy(
                sharedFolders = currentViewState.sharedFolders.plusWithCursor(result.moreItems),
                isLoading = false)
        is Result.DisplayLinkItems -> currentViewState.copy(
                sharedFolderLinks = result.links,
                isLoading = false)
        is Result.Loading -> currentViewState.copy(isLoading = true)
        is Result.ShareLink -> currentViewState.copy(isLoading = false)
        is Result.Error -> currentViewState.copy(isLoading = false)
        is Result.SavePassword -> currentViewState.copy(isLoading = false)
        is Result.SaveExpirationDays -> currentViewState.copy(isLoading = false)
        is Result.SaveMSOfficeCollaboration -> currentViewState.copy(isLoading = false)
        is Result.NetworkStatusChanged -> currentViewState.copy(isConnected = result.isConnected)
    }

    /**
     * Loading, DisplayItems, DisplayMoreItems and NetworkStatusChanged map to null and only affect
     * the state.
     */
    override fun toEvent(result: Result): Event? = when (result) {
        is Result.Error -> Event.Error(result.errorCode)
        is Result.SavePassword -> Event.SavePassword(result.password)
        is Result.SaveExpirationDays -> Event.SaveExpirationDays(result.expiresInMinutes)
        is Result.SaveMSOfficeCollaboration -> Event.SaveMSOfficeCollaboration(result.enabled)
        is Result.DisplayLinkItems -> Event.DisplayLinkItems(result.links)
        is Result.ShareLink -> Event.ShareLink(result.link)
        else -> null
    }
}
