package com.gallavio.dal;

import com.gallavio.label.sapi.ILabelClient;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.SAPIException;

import java.io.IOException;

/**
 * Server side of the labels.
 */
public class LabelRepository {

    private final ILabelClient labelClient;

    public LabelRepository(ILabelClient labelClient) {
        this.labelClient = labelClient;
    }

    /**
     * @return the count of items the server has for the label, or null when it answered an error
     */
    public Integer getRemoteCount(String labelCode) throws IOException, SAPIException {
        BaseApiWrapper<Integer> answer = labelClient.getLabelRemoteCount(labelCode);
        return answer.getError() == null ? answer.getData() : null;
    }
}
