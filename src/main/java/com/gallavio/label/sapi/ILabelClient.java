package com.gallavio.label.sapi;

import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.SAPIException;

import java.io.IOException;

/**
 * Interface to connect to the Label backend
 *
 * @see LabelClient
 */
public interface ILabelClient {

    /**
     * @param labelCode Label Code to get count of labeled elements for
     * @return count of labeled elements for the given labelCode
     * @throws IOException
     * @throws SAPIException
     */
    BaseApiWrapper<Integer> getLabelRemoteCount(String labelCode) throws IOException, SAPIException;

}
