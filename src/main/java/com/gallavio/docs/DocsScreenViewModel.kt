/*
 * Imports document URIs into a local metadata table and queues a manual upload for each new
 * document. An Import intent becomes an Import action. processAction then reads the URIs on the IO
 * scheduler in pages of addItemsPageCount. For each page, every URI is queried through the content
 * resolver and turned into a row, rows matching an existing name and size are dropped, the rest
 * are written in one transaction and then handed to the pending upload repository. One page with
 * skipped URIs yields SomeTwinsFound. Results reach the UI only as events, because the view state
 * never changes.
 */
package com.gallavio.docs

import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract.Document

import com.gallavio.android.ContentResolverHelper
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.storage.Table
import com.gallavio.storage.Tuple
import com.gallavio.transfer.upload.PendingUploadFactory
import com.gallavio.transfer.upload.PendingUploadRepository
import com.gallavio.util.getLong
import com.gallavio.util.getString
import com.gallavio.util.observableOf
import com.gallavio.util.setLong
import com.gallavio.util.setString
import com.gallavio.util.viewmodel.BaseViewModel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.Vector

class DocsScreenViewModel @JvmOverloads constructor(
    private val pendingUploadRepository: PendingUploadRepository,
    private val contentResolverHelper: ContentResolverHelper,
    private val metadataTable: Table,
    private val addItemsPageCount: Int = ADD_ITEMS_PAGE_COUNT_DEFAULT,
) : BaseViewModel<DocsScreenIntent, DocsScreenViewState, DocsScreenViewModel.Action, DocsScreenViewModel.Result, DocsScreenViewModel.Event>() {

    override fun defaultState(): DocsScreenViewState = DocsScreenViewState.default

    override fun processIntent(intent: DocsScreenIntent, currentViewState: DocsScreenViewState): Observable<Action> = when (intent) {
        is DocsScreenIntent.Import -> Observable.just(Action.Import(intent.uris))
    }

    /**
     * Each page reports whether it skipped any URI, and reduce ORs these flags starting from
     * false. With the default size, 250 URIs make pages of 100, 100 and 50; one twin in the second
     * page makes the total true. An empty list emits the seed false, which gives AllItemsImported.
     */
    override fun processAction(action: Action): Observable<Result> = when (action) {
        is Action.Import ->
            Observable.fromIterable(action.uris)
                .subscribeOn(Schedulers.io())
                .buffer(addItemsPageCount)
                .map { handleUrisPage(it) }
                .reduce(false) { a, b -> a || b }
                .flatMapObservable { observableOf(if (it) Result.SomeTwinsFound else Result.AllItemsImported) }
    }

    override fun handleError(throwable: Throwable): Result.GenericError = Result.GenericError(throwable)

    override fun toEvent(result: Result): Event = when (result) {
        is Result.GenericError -> Event.GenericError(result.throwable)
        is Result.AllItemsImported -> Event.AllItemsImported
        is Result.SomeTwinsFound -> Event.SomeTwinsFound
    }

    /**
     * The state is returned as is, since import outcomes are delivered only through toEvent.
     */
    override fun processResult(result: Result, currentViewState: DocsScreenViewState): DocsScreenViewState = currentViewState

    sealed class Action {
        data class Import(val uris: List<Uri>) : Action()
    }

    sealed class Result {
        object AllItemsImported : Result()
        object SomeTwinsFound : Result()
        data class GenericError(val throwable: Throwable) : Result()
    }

    sealed class Event {
        object AllItemsImported : Event()
        object SomeTwinsFound : Event()
        data class GenericError(val throwable: Throwable) : Event()
    }

    private fun createTuple(uri: Uri): Tuple? = with(contentResolverHelper) {
        query(uri, documentsProjection)?.use { it.createTuple(uri) }
    }

    /**
     * Only the first cursor row is read; an empty cursor gives null, and mapNotNull then drops
     * that URI. Creation, modification and last-modified dates all take the document's
     * last-modified time.
     */
    private fun Cursor.createTuple(uri: Uri): Tuple? {
        return if (moveToFirst()) {

            val tuple = metadataTable.createNewRow()
            with(tuple) {
                setString("item_uri", uri.toString())
                setString("name", documentFileName)
                setString("mime", documentFileMimeType)
                setString("media_type", "file")
                setString("thumbnail_path", "")
                setString("preview_path", "")
                setString("item_path", "")
                setString("item_remote_url", "")
                setLong("size", documentFileSize)
                setLong("last_modified", documentFileLastModified)
                setLong("creation_date", documentFileLastModified)
                setLong("modification_date", documentFileLastModified)
                setLong("upload_content_status", 0)
                setLong("synchronized", 0)
                setLong("deleted", 0)
                setLong("parent_folder_id", -1)
                setLong("dirty_content", 1)
                setLong("dirty", 1)
                setLong("item_remote_dirty", 0)
            }
            tuple
        } else null
    }

    // Returns true when some uris of the page were not imported
    private fun handleUrisPage(uris: List<Uri>): Boolean {
        val tuples = uris.mapNotNull { createTuple(it) }
        val newTuples = tuples.filter { !it.hasLocalTwin() }
        addTuplesAndEnqueueUploads(newTuples)
        return uris.size > newTuples.size
    }

    /**
     * Rows are committed before uploads are queued. If the bulk write throws, endTransaction still
     * runs in finally and insertAll is never reached.
     */
    private fun addTuplesAndEnqueueUploads(tuples: List<Tuple>): Unit = with(metadataTable) {
        try {
            open()
            beginTransaction()
            val bulkOperations = tuples.map { BulkOperation(0, it) }
            bulkOperations(Vector(bulkOperations))
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }

        val pendingUploads = tuples.map { PendingUploadFactory.createManualUpload(it, 256, false) }
        with(pendingUploadRepository) {
            insertAll(pendingUploads)
        }
    }

    /**
     * A twin is any existing table row whose name and size both equal this tuple's values.
     */
    private fun Tuple.hasLocalTwin(): Boolean = MediaMetadataUtils.hasItemWithValues(
        arrayOf("name", "size"),
        arrayOf(getString("name"), getLong("size")),
        metadataTable
    )

    companion object {
        // Sets both the page size for buffering and the number of rows written per transaction.
        private const val ADD_ITEMS_PAGE_COUNT_DEFAULT = 100

        // These columns are requested from the provider, and the Cursor getters below find them by
        // name.
        private val documentsProjection: Array<String> = arrayOf(
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_SIZE,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_MIME_TYPE,
        )
    }

    /**
     * These getters read the cursor's current row, so they are valid only after moveToFirst has
     * succeeded.
     */
    private val Cursor.documentFileName: String get() = getString(getColumnIndex(Document.COLUMN_DISPLAY_NAME))
    private val Cursor.documentFileMimeType: String get() = getString(getColumnIndex(Document.COLUMN_MIME_TYPE))
    private val Cursor.documentFileSize: Long get() = getLong(getColumnIndex(Document.COLUMN_SIZE))
    private val Cursor.documentFileLastModified: Long get() = getLong(getColumnIndex(Document.COLUMN_LAST_MODIFIED))
}
