package com.gallavio.client.collection;

import com.gallavio.sapisync.sapi.ILabelSapiManager;

/**
 * Makes the collections that show the items of a label, reading remote items through the label
 * SAPI manager.
 */
public class LabelCollectionFactory {

    private final ILabelSapiManager labelSapiManager;

    public LabelCollectionFactory(ILabelSapiManager labelSapiManager) {
        this.labelSapiManager = labelSapiManager;
    }
}
