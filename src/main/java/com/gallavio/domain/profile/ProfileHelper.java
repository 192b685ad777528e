package com.gallavio.domain.profile;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.localization.Localization;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.profile.sapi.IProfileClient;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.SapiHandler;

import io.reactivex.Maybe;

import java.io.IOException;

/**
 * The user's profile: read from the server (and kept in the configuration, where the rest of
 * the app reads it) and the profile picture kept on the device.
 */
public class ProfileHelper {

    private final Controller controller;
    private final Configuration configuration;
    private final Localization localization;
    private final NetworkStatus networkStatus;
    private final IProfileClient profileClient;
    private final FeaturesHelper featuresHelper;

    public ProfileHelper(Controller controller, Configuration configuration, Localization localization,
                         NetworkStatus networkStatus, IProfileClient profileClient, FeaturesHelper featuresHelper) {
        this.controller = controller;
        this.configuration = configuration;
        this.localization = localization;
        this.networkStatus = networkStatus;
        this.profileClient = profileClient;
        this.featuresHelper = featuresHelper;
    }

    public ProfileHelper(Controller controller) {
        this(controller, controller.getConfiguration(), controller.getLocalization(),
                PlatformFactory.createNetworkStatus(), null,
                new FeaturesHelper(ServerCaps.from(controller.getConfiguration())));
    }

    public ProfileHelper() {
        this(Controller.getInstance());
    }

    /**
     * Reads the profile from the server and stores it in the configuration.
     */
    public ProfileModel getUserProfile() throws SapiException, IOException, JSONException {
        JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                .query("profile", "get", null, null, null, "GET");
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
        ProfileModel profile = ProfileModel.fromJSON(answer);
        configuration.setProfileJson(answer.toString());
        configuration.save();
        return profile;
    }

    /**
     * The picture the user chose for the profile; empty when there is none.
     */
    public Maybe<Drawable> getProfilePicture() {
        return Maybe.fromCallable(() -> {
            byte[] picture = configuration.getUserPicture();
            if (picture == null || picture.length == 0) {
                return null;
            }
            return new BitmapDrawable(configuration.getAppContext().getResources(),
                    BitmapFactory.decodeByteArray(picture, 0, picture.length));
        });
    }
}
