package com.gallavio.client.controller;

import com.gallavio.util.bus.BusMessage;

/**
 * Sent on the bus when the pic of the day was discarded or restored, so the screens showing it
 * refresh.
 */
public class PicOfTheDayUpdateUIMessage extends BusMessage {
}
