package com.gallavio.dal;

import com.gallavio.client.entity.MetadataBasicInfo;
import com.gallavio.org.json.me.JSONObject;

import io.reactivex.Maybe;

/**
 * The server's picture of the day, kept in the store with whether the user discarded it and
 * whether it is new to them.
 */
public interface IPicOfTheDayRepository {

    Maybe<MetadataBasicInfo> getPicOfTheDay() throws Exception;

    void updatePicOfTheDayInCache(JSONObject jsonObject);

    Maybe<MetadataBasicInfo> getPicOfTheDayFromCache();

    Maybe<Boolean> discardCurrentPicOfTheDay();

    Maybe<Boolean> undiscardCurrentPicOfTheDay();

    boolean isCurrentPicOfTheDayNew();

    void setCurrentPicOfTheDayAsOld();
}
