package com.gallavio.client.source.scanner;

import io.reactivex.Completable;

/**
 * Interface to be implemented by the scanner classes for each of the media source plugin.
 */
public interface MediaSourcePluginScanner {

    /**
     * The returned Completable completes when the scan with these options ends. Failures arrive
     * through onError.
     */
    Completable scan(MediaScannerOptions scannerOptions);

}
