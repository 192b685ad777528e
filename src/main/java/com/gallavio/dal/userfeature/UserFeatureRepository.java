package com.gallavio.dal.userfeature;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.features.model.Feature;
import com.gallavio.functional.Optional;
import com.gallavio.json.JsonParser;
import com.gallavio.json.JsonParserImpl;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.preferences.Store;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The user's features, read from the server ("user/features") and kept in the store. The
 * immediate methods answer from what was kept last; the observables read the server again and keep
 * its answer.
 */
public class UserFeatureRepository implements IUserFeatureRepository {

    private static final String TAG_LOG = UserFeatureRepository.class.getSimpleName();

    static final String USER_FEATURES_CACHE_KEY = "user_features_repository";

    private static final Type FEATURE_LIST_TYPE = new TypeToken<List<Feature>>() {
    }.getType();

    private final SapiHandler sapiHandler;
    private final Store store;
    private final JsonParser parser = JsonParserImpl.Companion.getNewInstance();

    public static UserFeatureRepository getNewInstance() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        return new UserFeatureRepository(
                new SapiHandler(configuration, configuration.getCredentialsProvider()),
                Controller.getInstance().getStore());
    }

    protected UserFeatureRepository(SapiHandler sapiHandler, Store store) {
        this.sapiHandler = sapiHandler;
        this.store = store;
    }

    @Override
    public Optional<List<Feature>> getFeaturesImmediate() {
        return store.getOptional(USER_FEATURES_CACHE_KEY, FEATURE_LIST_TYPE);
    }

    @Override
    public Optional<Feature> getFeatureImmediate(UserFeature userFeature) {
        return getFeatureImmediateByName(userFeature.getFeatureName());
    }

    /**
     * Empty when no features were kept yet or the kept ones hold no feature with that name.
     */
    @Override
    public Optional<Feature> getFeatureImmediateByName(String featureName) {
        Optional<List<Feature>> features = getFeaturesImmediate();
        if (features.isPresent()) {
            for (Feature feature : features.get()) {
                if (featureName.equals(feature.getName())) {
                    return Optional.of(feature);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Reads the server on the io scheduler when subscribed, keeps the answer and emits it once.
     */
    @Override
    public Observable<List<Feature>> getFeaturesObservable() {
        return Observable.fromCallable(this::fetchAndKeep)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Completes empty when the server does not list the feature.
     */
    @Override
    public Observable<Feature> getFeatureObservable(UserFeature userFeature) {
        return getFeaturesObservable()
                .flatMapIterable(features -> features)
                .filter(feature -> userFeature.getFeatureName().equals(feature.getName()));
    }

    /**
     * Reads the server now, on the calling thread. A failure is logged and the kept features stay.
     */
    @Override
    public void refreshLocalData() {
        try {
            fetchAndKeep();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot refresh the user features", e);
        }
    }

    private List<Feature> fetchAndKeep() throws Exception {
        JSONObject answer = sapiHandler.query("user/features", "get", null, null, null, "GET");
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
        String features = answer.getJSONObject("data").getJSONArray("features").toString();
        List<Feature> list = parser.fromJson(features, FEATURE_LIST_TYPE);
        store.put(USER_FEATURES_CACHE_KEY, list);
        return list;
    }
}
