package com.gallavio.client.controller;

import com.gallavio.util.bus.BusMessage;

/**
 * Tells that the native notification of the day was picked, so the shown hint may change.
 */
public class NewTodayFeatureMessage extends BusMessage {
}
