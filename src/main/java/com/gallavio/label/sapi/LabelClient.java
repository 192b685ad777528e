package com.gallavio.label.sapi;

import com.gallavio.label.model.LabelCountWrapper;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.ErrorWrapper;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapi.network.IAuthenticatedRestProvider;

import java.io.IOException;

import retrofit2.Response;

/**
 * Client for connecting to the Label backend
 */
public class LabelClient implements ILabelClient {

    private static final String TAG_LOG = "LabelClient";

    private final LabelSapi sapiService;

    /**
     * Built on the authenticated REST service, so the count request goes out with the provider's
     * authentication.
     */
    public LabelClient(IAuthenticatedRestProvider restProvider) {
        this.sapiService = restProvider.createAuthenticatedRestService(LabelSapi.class);
    }

    @Override
    public BaseApiWrapper<Integer> getLabelRemoteCount(String labelCode) throws IOException, SAPIException {
        Response<BaseApiWrapper<LabelCountWrapper>> response = sapiService.getCount(labelCode).execute();
        // Data is returned only for a successful response whose body carries data. Any other
        // successful response returns the error carried in its body, or one built from the HTTP
        // status when there is no body.
        if (response.isSuccessful()
                && response.body() != null
                && response.body().getData() != null) {
            Integer count = response.body().getData().getCount();
            return new BaseApiWrapper<>(count, null);
        } else if (!response.isSuccessful()) {
            ErrorWrapper httpError = getHttpError(response);
            return new BaseApiWrapper<>(null, httpError);
        } else {
            ErrorWrapper error = response.body() != null ? response.body().getError() : getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        }
    }

    /**
     * Builds an error from the HTTP status: a 404 response gets code "404" and the status message.
     */
    private ErrorWrapper getHttpError(Response response) {
        ErrorWrapper error = new ErrorWrapper();
        error.setCode(String.valueOf(response.code()));
        error.setMessage(response.message());
        return error;
    }

}
