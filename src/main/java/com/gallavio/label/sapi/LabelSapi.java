package com.gallavio.label.sapi;

import com.gallavio.label.model.LabelCountWrapper;
import com.gallavio.sapi.BaseApiWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Label calls of SAPI.
 */
public interface LabelSapi {

    /**
     * Count of the items labeled with the label of this code (its guid).
     */
    @GET("sapi/media/set?action=count")
    Call<BaseApiWrapper<LabelCountWrapper>> getCount(@Query("labelid") String labelCode);
}
