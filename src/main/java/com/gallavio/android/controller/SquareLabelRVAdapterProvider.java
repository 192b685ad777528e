package com.gallavio.android.controller;

/**
 * Labels shown as squares of a grid, with their menu.
 */
public class SquareLabelRVAdapterProvider extends LabelListRvAdapterProvider {

    public SquareLabelRVAdapterProvider() {
        super(true);
    }
}
