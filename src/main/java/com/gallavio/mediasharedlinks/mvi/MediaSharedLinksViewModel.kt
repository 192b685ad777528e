/*
 * Runs a shared-links screen as an MVI pipeline on top of BaseViewModel. User Intents are turned
 * into Actions using the current ViewState, Actions call the repository or the share chooser and
 * emit Results, and Results are folded into a new immutable ViewState. Error Results are also sent
 * once to the view as Events. Paging depends on the cursor helpers reading a cursor from the list
 * held in state. A delete emits LinkDeleted and then DismissLinkDeleted, so
 * positionOfJustDeletedLink is set for only one state.
 */
package com.gallavio.mediasharedlinks.mvi

import com.gallavio.client.share.intent.impl.ShareLinkWithChooser
import com.gallavio.mediasharedlinks.IMediaSharedLinksRepository
import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.utils.cursor
import com.gallavio.sapi.utils.hasCursor
import com.gallavio.sapi.utils.minusWithCursor
import com.gallavio.sapi.utils.plusWithCursor
import com.gallavio.util.observableOf
import com.gallavio.util.viewmodel.BaseViewModel
import io.reactivex.Completable
import io.reactivex.Observable

class MediaSharedLinksViewModel(
    private val repository: IMediaSharedLinksRepository,
    private val shareLinkWithChooser: ShareLinkWithChooser
) : BaseViewModel<
        MediaSharedLinksViewModel.Intent,
        MediaSharedLinksViewModel.ViewState,
        MediaSharedLinksViewModel.Action,
        MediaSharedLinksViewModel.Result,
        MediaSharedLinksViewModel.Event
        >() {

    override fun defaultState(): ViewState = ViewState.defaultViewState()

    // Reloads only when the network goes from disconnected to connected. For example, a state with
    // isConnected=false and an intent with true emits both the status update and GetSharedLinks,
    // while true followed by true only updates the flag. ScreenVisible is ignored while a load is
    // in progress, which avoids a second fetch.
    override fun processIntent(intent: Intent, currentViewState: ViewState): Observable<Action> = when (intent) {
        is Intent.Initialize ->
            if (intent.isConnected) Observable.just(Action.GetSharedLinks)
            else Observable.just(Action.NetworkStatusChanged(false))
        is Intent.LoadMoreLinks -> {
            // The cursor is read only when the list carries one, so with nothing loaded or no
            // further page the intent emits nothing and no request is made.
            val cursor = if (currentViewState.mediaSharedLinks.hasCursor()) currentViewState.mediaSharedLinks.cursor() else null
            cursor?.let {
                Observable.just<Action>(Action.LoadMoreLinks(it))
            } ?: Observable.empty()
        }
        is Intent.DeleteLink -> Observable.just(Action.DeleteLink(intent.mediaSharedLink))
        is Intent.ShareLink -> Observable.just(Action.ShareLink(intent.mediaSharedLink))
        is Intent.ScreenVisible ->
            if (currentViewState.isLoading) Observable.empty()
            else Observable.just(Action.GetSharedLinks)
        is Intent.NetworkStatusChanged ->
            if (intent.isConnected && !currentViewState.isConnected) observableOf(
                Action.NetworkStatusChanged(intent.isConnected),
                Action.GetSharedLinks
            )
            else observableOf(Action.NetworkStatusChanged(intent.isConnected))
    }

    override fun processAction(action: Action): Observable<Result> = when (action) {
        is Action.GetSharedLinks -> getSharedLinks()
        is Action.LoadMoreLinks -> getMoreSharedLinks(action.cursor)
        is Action.DeleteLink -> deleteLink(action.mediaSharedLink)
        is Action.ShareLink -> shareLink(action.mediaSharedLink)
        is Action.NetworkStatusChanged -> Observable.just(Result.NetworkStatusChanged(action.isConnected))
    }

    // Error only clears the loading flag here; the error code reaches the view through toEvent
    // instead.
    override fun processResult(result: Result, currentViewState: ViewState): ViewState = when (result) {
        is Result.DisplayLinks -> currentViewState.sharedLinksAvailable(result.mediaSharedLinks)
        is Result.DisplayMoreLinks -> currentViewState.moreSharedLinksAvailable(result.moreMediaSharedLinks)
        is Result.Loading -> currentViewState.loading()
        is Result.Error -> currentViewState.copy(
            isLoading = false
        )

        is Result.LinkDeleted -> currentViewState.linkDeleted(result.mediaSharedLink)
        is Result.DismissLinkDeleted -> currentViewState.noLinkToDeleteAnymore()
        is Result.ShareChooserShown -> currentViewState // nothing to do
        is Result.NetworkStatusChanged -> currentViewState.copy(isConnected = result.isConnected)
    }

    // A throwable that is not a SAPIException gives an empty error code.
    override fun handleError(throwable: Throwable): Result =
        Result.Error((throwable as? SAPIException)?.code ?: "")

    // Any delete failure maps to the fixed delete error code, whatever was thrown; every other
    // action uses the base handling.
    override fun handleActionError(action: Action, throwable: Throwable): Result {
        return if (action is Action.DeleteLink) {
            Result.Error(ViewState.SHARED_LINK_DELETE_VIEW_ERROR_CODE)
        } else super.handleActionError(action, throwable)
    }

    // Only Error results become one-off events; all other results return null and produce no
    // event.
    override fun toEvent(result: Result): Event? = if (result is Result.Error) {
        Event.Error(result.errorCode)
    } else {
        null
    }

    // Domain logic
    private fun getSharedLinks(): Observable<Result> =
        repository.getMediaSharedLinks()
            .map { Result.DisplayLinks(it) as Result }
            .startWith(Result.Loading)

    // No Loading is emitted before a page fetch, so isLoading stays as it was and ScreenVisible is
    // not blocked during paging.
    private fun getMoreSharedLinks(cursor: String): Observable<Result> =
        repository.getMediaSharedLinks(cursor)
            .map { Result.DisplayMoreLinks(it) as Result }

    // The Completable emits no items, so LinkDeleted is emitted only after the delete succeeds. If
    // the delete fails, the concatenated results never run and handleActionError supplies the
    // error.
    private fun deleteLink(mediaSharedLink: MediaSharedLink): Observable<Result> =
        repository.deleteMediaSharedLinks(mediaSharedLink.linkId)
            .toObservable<Result>()
            .concatWith(
                observableOf(
                    Result.LinkDeleted(mediaSharedLink),
                    Result.DismissLinkDeleted
                )
            )

    // fromCallable waits until subscription to open the chooser, and ShareChooserShown follows
    // only if show returns without throwing.
    private fun shareLink(mediaSharedLink: MediaSharedLink): Observable<Result> =
        Completable.fromCallable {
            shareLinkWithChooser.show(mediaSharedLink.url)
        }.toObservable<Result>().concatWith(observableOf(Result.ShareChooserShown(mediaSharedLink)))


    // View events.
    sealed class Event {
        // Carries the same code as Result.Error, which is either a SAPIException code or
        // SHARED_LINK_DELETE_VIEW_ERROR_CODE.
        data class Error(val errorCode: String) : Event()
    }

    // Intents are user events.
    sealed class Intent {
        data class Initialize(val isConnected: Boolean) : Intent()
        object ScreenVisible : Intent()
        object LoadMoreLinks : Intent()
        data class DeleteLink(val mediaSharedLink: MediaSharedLink) : Intent()
        data class ShareLink(val mediaSharedLink: MediaSharedLink) : Intent()
        data class NetworkStatusChanged(val isConnected: Boolean) : Intent()
    }

    // Action are what is bound for the domain.
    sealed class Action {
        object GetSharedLinks : Action()
        data class LoadMoreLinks(val cursor: String) : Action()
        data class DeleteLink(val mediaSharedLink: MediaSharedLink) : Action()
        data class ShareLink(val mediaSharedLink: MediaSharedLink) : Action()
        data class NetworkStatusChanged(val isConnected: Boolean) : Action()
    }

    // Results are what is coming from the domain.
    sealed class Result {
        object Loading : Result()
        class DisplayLinks(val mediaSharedLinks: List<MediaSharedLink>) : Result()
        class DisplayMoreLinks(val moreMediaSharedLinks: List<MediaSharedLink>) : Result()
        data class Error(val errorCode: String) : Result()
        data class LinkDeleted(val mediaSharedLink: MediaSharedLink) : Result()
        object DismissLinkDeleted : Result()
        data class ShareChooserShown(val mediaSharedLink: MediaSharedLink) : Result()
        data class NetworkStatusChanged(val isConnected: Boolean) : Result()
    }

    // The state of the View
    data class ViewState(
        val mediaSharedLinks: List<MediaSharedLink>,
        val isLoading: Boolean,
        val positionOfJustDeletedLink: Int?,
        val isConnected: Boolean = true
    ) {

        /**
         * Only the initial fetch passes through this state; paging never does.
         */
        internal fun loading() = copy(isLoading = true)

        /**
         * Replaces the whole list, so a full reload drops any pages that were appended earlier.
         */
        internal fun sharedLinksAvailable(
            mediaSharedLinks: List<MediaSharedLink>
        ) = copy(mediaSharedLinks = mediaSharedLinks, isLoading = false)

        /**
         * plusWithCursor appends the new page to the current list, keeping the cursor helpers
         * working for the next LoadMoreLinks.
         */
        internal fun moreSharedLinksAvailable(
            moreMediaSharedLinks: List<MediaSharedLink>
        ) = copy(
            mediaSharedLinks = mediaSharedLinks.plusWithCursor(moreMediaSharedLinks),
            isLoading = false
        )

        /**
         * indexOf runs on the list before removal. Deleting the third item gives position 2, and
         * an item not found gives -1.
         */
        internal fun linkDeleted(linkDeleted: MediaSharedLink) = copy(
            mediaSharedLinks = mediaSharedLinks.minusWithCursor(linkDeleted),
            positionOfJustDeletedLink = mediaSharedLinks.indexOf(linkDeleted)
        )

        /**
         * Clears the position right after LinkDeleted, so the view reacts to a deletion only once.
         */
        internal fun noLinkToDeleteAnymore() = copy(
            positionOfJustDeletedLink = null
        )

        companion object {
            // Used by handleActionError as the code for every failed delete.
            const val SHARED_LINK_DELETE_VIEW_ERROR_CODE = "shared_link_delete_view_error_code"

            // isConnected keeps its default of true until Initialize or NetworkStatusChanged
            // reports otherwise.
            internal fun defaultViewState() = ViewState(
                mediaSharedLinks = emptyList(),
                isLoading = false,
                positionOfJustDeletedLink = null
            )
        }
    }
}
