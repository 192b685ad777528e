/*
 * A background worker that refreshes the local picture of the day. createWork first checks whether
 * the cached picture is stale and whether the user has finished setup. If either check fails, the
 * chain ends empty and toSingle reports success without doing anything. Otherwise it generates a
 * remote picture, persists its bitmaps and shows a notification. Any error in that chain becomes a
 * retry. newRequest schedules this to run once a day.
 */
package com.gallavio.firsthighlight.work

import android.content.Context
import androidx.work.PeriodicWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.gallavio.client.controller.Controller
import com.gallavio.ui.CompositionRoot
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class LocalPOTDWork(context: Context, workerParams: WorkerParameters) : RxWorker(context, workerParams) {

    @Suppress("CheckResult")
    override fun createWork(): Single<Result> {
        return Single.fromCallable {
            isPicOfTheDayStale(CompositionRoot.getLocalPOTDRepository().cachedPictureCreationDate)
        }.filter {
            return@filter it  // check if stale
        }.filter {
            // Don't fetch new picture of the day if the user has not configured it.
            return@filter !Controller.getInstance().configuration.isCredentialsCheckPending
        }.flatMapSingleElement {
            CompositionRoot.getLocalPOTDRemoteGenerator().generateRemotePictureOfTheDay().flatMapSingle {
                CompositionRoot.getLocalPOTDRepository().generateAndPersistBitmaps(it)

            }.map {
                CompositionRoot.getLocalPOTDNotification().show(it.second)

            }.map {
                Result.success()

            }.onErrorReturn {
                Result.retry()
            }
        }.toSingle(Result.success())
    }

    companion object {
        @JvmStatic
        val TAG_LOG = LocalPOTDWork::class.java.simpleName
        @JvmStatic
        val UNIQUE_WORK_ID = LocalPOTDWork::class.java.simpleName
        private val RECENT_PIC_THRESHOLD = TimeUnit.HOURS.toMillis(12)

        @Suppress("MagicNumber")
        @JvmStatic
        fun newRequest(): PeriodicWorkRequest {
            // The repeat interval is one day; the 12-hour staleness check decides whether a run
            // does anything.
            return PeriodicWorkRequest.Builder(LocalPOTDWork::class.java,
                        1, TimeUnit.DAYS).build()
        }

        internal fun isPicOfTheDayStale(creationDate: Long?): Boolean {
            // A null date gives a threshold of 0, so the picture always counts as stale. For a
            // picture created at time T, it becomes stale once the current time passes T +
            // 43,200,000 ms.
            val stalePicThreshold = creationDate?.let { it + RECENT_PIC_THRESHOLD } ?: 0L
            return System.currentTimeMillis() > stalePicThreshold
        }

    }
}
