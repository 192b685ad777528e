package com.gallavio.client.controller;

import java.io.Serializable;

/**
 * How the previewer opens an item; handed with the item to the open-item screen.
 */
public class PreviewerOption implements Serializable {
}
