/*
 * Exposes a single start call with no arguments or result.
 */
package com.gallavio.transfer;

public interface TransferServiceSchedulerI {

    void start();

}
