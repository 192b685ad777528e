/*
 * Turns screen intents into actions, actions into result streams that run on the io scheduler, and
 * results into successive WhatsAppViewState copies, through the BaseViewModel hooks processIntent,
 * processAction and processResult. Each backup or restore stream emits its Started result first,
 * then either Completed or Failed.
 */
package com.gallavio.whatsapp.ui

import com.gallavio.storage.Tuple
import com.gallavio.util.viewmodel.BaseViewModel
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.backup.IWhatsAppBackupEngine
import com.gallavio.whatsapp.restore.IWhatsAppRestoreEngine
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the backup and the restore off the main thread and reports them as states, which are
 * delivered on the main thread.
 */
class WhatsAppViewModel(
    private val backupEngine: IWhatsAppBackupEngine,
    private val restoreEngine: IWhatsAppRestoreEngine,
    private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo
) : BaseViewModel<WhatsAppViewIntent, WhatsAppViewState, WhatsAppViewModel.Action, WhatsAppViewModel.Result, Unit>() {

    /**
     * Observed on the main thread so views can apply states directly, while the work itself stays
     * on io.
     */
    fun states(): Observable<WhatsAppViewState> = viewStates.observeOn(AndroidSchedulers.mainThread())

    fun processIntents(intents: Observable<WhatsAppViewIntent>) = processIntents(intents, null)

    override fun defaultState(): WhatsAppViewState = WhatsAppViewState()

    /**
     * Each intent maps to exactly one action. The when is exhaustive over the sealed intent class,
     * so an added intent does not compile until it is mapped here.
     */
    override fun processIntent(intent: WhatsAppViewIntent, currentViewState: WhatsAppViewState): Observable<Action> =
        when (intent) {
            is WhatsAppViewIntent.GetWhatsAppDatabaseLastModificationDate -> Observable.just(Action.GetDatabaseInfo)
            is WhatsAppViewIntent.BackupIntent -> Observable.just(Action.Backup)
            is WhatsAppViewIntent.RestoreIntent -> Observable.just(Action.Restore(intent.chatsBackup))
        }

    /**
     * startWith puts the Started result ahead of the engine's work. onErrorReturn turns a failure
     * into a Failed result, so the stream completes normally. For a backup, availability is read
     * again at that moment, so the screen learns when the chats database is gone; the engine
     * throws FileNotFoundException in that case. Restore builds RestoreCompleted with fromCallable
     * and wraps a failure in RestoreFailed in the same way.
     */
    override fun processAction(action: Action): Observable<Result> = when (action) {
        is Action.GetDatabaseInfo ->
            Observable.fromCallable { getDatabaseInfo() }
                .subscribeOn(Schedulers.io())
        is Action.Backup ->
            backupEngine.backup()
                .andThen(Observable.just<Result>(Result.BackupCompleted))
                .onErrorReturn { Result.BackupFailed(it, whatsAppFileSystemInfo.isWhatsAppAvailable()) }
                .startWith(Result.BackupStarted)
                .subscribeOn(Schedulers.io())
        is Action.Restore ->
            restoreEngine.restore(action.chatsBackup)
                .andThen(Observable.fromCallable<Result> { Result.RestoreCompleted })
                .onErrorReturn { Result.RestoreFailed(it) }
                .startWith(Result.RestoreStarted)
                .subscribeOn(Schedulers.io())
    }

    /**
     * GenericError is handled in processResult by returning the current state unchanged, so such
     * an error shows nothing on screen.
     */
    override fun handleError(throwable: Throwable): Result = Result.GenericError(throwable)

    /**
     * Started clears the previous run's outcome flags and exception, so a new run does not show an
     * old result. Completed and Failed leave the other outcome flag false, as Started set it.
     * Example: after a failed backup, a retry sets isBackupCompletedWithError from true to false
     * at BackupStarted, then sets it or isBackupCompletedWithSuccess to true.
     */
    override fun processResult(result: Result, currentViewState: WhatsAppViewState): WhatsAppViewState = when (result) {
        is Result.DatabaseInfo -> currentViewState.copy(
            isWhatsAppAvailable = result.isWhatsAppAvailable,
            databaseLastModificationDate = result.databaseLastModificationDate
        )
        is Result.BackupStarted -> currentViewState.copy(
            isBackupRunning = true,
            isBackupCompletedWithSuccess = false,
            isBackupCompletedWithError = false,
            backupException = null
        )
        is Result.BackupCompleted -> currentViewState.copy(
            isBackupRunning = false,
            isBackupCompletedWithSuccess = true
        )
        is Result.BackupFailed -> currentViewState.copy(
            isWhatsAppAvailable = result.isWhatsAppAvailable,
            isBackupRunning = false,
            isBackupCompletedWithError = true,
            backupException = result.throwable
        )
        is Result.RestoreStarted -> currentViewState.copy(
            isRestoreRunning = true,
            isRestoreCompletedWithSuccess = false,
            isRestoreCompletedWithError = false,
            restoreException = null
        )
        is Result.RestoreCompleted -> currentViewState.copy(
            isRestoreRunning = false,
            isRestoreCompletedWithSuccess = true
        )
        is Result.RestoreFailed -> currentViewState.copy(
            isRestoreRunning = false,
            isRestoreCompletedWithError = true,
            restoreException = result.throwable
        )
        is Result.GenericError -> currentViewState
    }

    /**
     * Called inside fromCallable on the io scheduler, because both calls list the databases folder
     * on disk.
     */
    private fun getDatabaseInfo(): Result = Result.DatabaseInfo(
        whatsAppFileSystemInfo.isWhatsAppAvailable(),
        whatsAppFileSystemInfo.getDatabaseLastModificationDate()
    )

    /**
     * Restore carries the chats backup tuple chosen on screen through to the restore engine.
     */
    sealed class Action {
        object GetDatabaseInfo : Action()
        object Backup : Action()
        data class Restore(val chatsBackup: Tuple) : Action()
    }

    /**
     * BackupFailed carries availability as read when the failure happened. DatabaseInfo's date is
     * null when the databases folder holds no files or cannot be listed.
     */
    sealed class Result {
        data class DatabaseInfo(val isWhatsAppAvailable: Boolean, val databaseLastModificationDate: Long?) : Result()
        object BackupStarted : Result()
        object BackupCompleted : Result()
        data class BackupFailed(val throwable: Throwable, val isWhatsAppAvailable: Boolean) : Result()
        object RestoreStarted : Result()
        object RestoreCompleted : Result()
        data class RestoreFailed(val throwable: Throwable) : Result()
        data class GenericError(val throwable: Throwable) : Result()
    }
}
