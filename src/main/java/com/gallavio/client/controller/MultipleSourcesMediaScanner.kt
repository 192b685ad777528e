/*
 * Runs the media scanners of several source plugins at once and completes when all have finished.
 */
package com.gallavio.client.controller

import com.gallavio.client.source.SourcePlugin
import com.gallavio.client.source.scanner.MediaScannerOptions

import io.reactivex.Completable
import io.reactivex.Observable

class MultipleSourcesMediaScanner(private val plugins: List<SourcePlugin>) {
    fun scan(options: MediaScannerOptions): Completable =
        Observable.fromIterable(plugins)
            .filter { it.mediaScanner != null }
            .flatMapCompletable {
                // The first scan error ends the combined Completable, and an empty plugin list
                // completes at once.
                it.mediaScanner.scan(options)
            }
}
