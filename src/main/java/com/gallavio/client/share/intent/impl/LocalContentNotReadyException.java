package com.gallavio.client.share.intent.impl;

/**
 * An item to share has no file on the device yet and none could be downloaded.
 */
public class LocalContentNotReadyException extends Exception {
}
