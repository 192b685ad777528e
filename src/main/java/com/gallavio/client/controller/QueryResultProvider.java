package com.gallavio.client.controller;

import java.io.Serializable;

/**
 * Gives the open-item screen the items it pages through; handed to it in the screen's arguments.
 */
public abstract class QueryResultProvider implements Serializable {
}
