package com.gallavio.client.share.common;

/**
 * A share needs the network (to reach the server) and the device is offline.
 */
public class NoNetworkException extends Exception {
}
