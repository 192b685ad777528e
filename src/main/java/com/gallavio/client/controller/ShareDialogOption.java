package com.gallavio.client.controller;

import java.util.Vector;

/**
 * One choice of a share dialog: what sharing the given items that way does.
 */
public interface ShareDialogOption {

    void onClick(Vector<Long> itemIds);
}
