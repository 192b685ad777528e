package com.gallavio.contacts.work;

import com.gallavio.util.bus.BusMessage;

/**
 * Sent on the bus to cancel the contacts sync that is running.
 */
public class CancelSyncMessage extends BusMessage {
}
