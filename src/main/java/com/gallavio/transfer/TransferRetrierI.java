/*
 * Requests a later retry after the given delay; the engine passes ten minutes.
 */
package com.gallavio.transfer;

import java.util.concurrent.TimeUnit;

public interface TransferRetrierI {
    void retry(int value, TimeUnit unit);
}
