package com.gallavio.client.controller.titlecomputer;

/**
 * Computes the title of a full source view's action bar.
 */
public interface ITitleComputer {

    String computeActionBarTitle();
}
