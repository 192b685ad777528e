package com.gallavio.client.source;

/**
 * Turns the collaboration of a shared label (others may add items) on or off.
 */
public interface ICollaborativeLabelsManager {

    void setLabelCollaboration(Label label, boolean collaborative) throws Exception;
}
