/*
 * Picks random search labels of type "music", using the controller's labels by default.
 */
package com.gallavio.search

import com.gallavio.client.controller.Controller
import com.gallavio.client.source.Labels

class MusicSearchLabelProvider(labels: Labels = Controller.getInstance().labels) : SearchLabelProvider(labels, "music")
