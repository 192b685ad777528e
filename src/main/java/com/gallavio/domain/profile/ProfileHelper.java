/*
 * Reads the user's profile from the server through SAPI, loads the profile picture kept on the
 * device as a drawable, and stores a new picture from a file as a Task. All three go through one
 * Configuration: getUserProfile writes the raw profile answer there and saves it.
 * UploadProfilePictureTask writes the picture bytes there and saves them. getProfilePicture later
 * reads those bytes back. After a picture is stored, a ProfileUpdatedMessage on the bus lets
 * screens refresh.
 */
package com.gallavio.domain.profile;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.AccountSettingsScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.controller.TaskListener;
import com.gallavio.concurrent.Task;
import com.gallavio.client.localization.Localization;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.profile.sapi.IProfileClient;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;
import com.gallavio.util.bus.Bus;

import io.reactivex.Maybe;

import java.io.File;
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

    /**
     * Takes the configuration and localization from the controller and builds the network status
     * and features helper from them; no profile client is passed.
     */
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
        // A GET on the profile service's get action, made with the configuration's credentials
        // provider; the JSON answer comes back whether it holds an error or not.
        JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                .query("profile", "get", null, null, null, "GET");
        // An error answer is turned into a SapiException before anything is parsed or stored, so a
        // failed read leaves the stored profile untouched.
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
        // Parsing comes before storing, so if it throws, the answer is not kept.
        ProfileModel profile = ProfileModel.fromJSON(answer);
        // The raw answer is stored rather than the model, so readers of the configuration see
        // every field the server sent.
        configuration.setProfileJson(answer.toString());
        configuration.save();
        return profile;
    }

    /**
     * The picture the user chose for the profile; empty when there is none.
     */
    public Maybe<Drawable> getProfilePicture() {
        // The work runs only when the Maybe is subscribed; a null result from the callable makes
        // the Maybe complete empty instead of emitting.
        return Maybe.fromCallable(() -> {
            byte[] picture = configuration.getUserPicture();
            if (picture == null || picture.length == 0) {
                return null;
            }
            // BitmapFactory.decodeByteArray gives null for bytes that are not a decodable image.
            return new BitmapDrawable(configuration.getAppContext().getResources(),
                    BitmapFactory.decodeByteArray(picture, 0, picture.length));
        });
    }

    /**
     * Keeps a picture the user chose as the profile picture: its bytes are stored on the device,
     * where getProfilePicture reads them, and ProfileUpdatedMessage tells the screens.
     */
    public static class UploadProfilePictureTask implements Task {

        private final File pictureFile;
        /**
         * Optional: every use is null-checked, so the task also runs without a listener.
         */
        private TaskListener taskListener;

        public UploadProfilePictureTask(File pictureFile) {
            this.pictureFile = pictureFile;
        }

        public void setTaskListener(TaskListener taskListener) {
            this.taskListener = taskListener;
        }

        @Override
        public void run() {
            if (taskListener != null) {
                taskListener.onTaskStarted();
            }
            try {
                // The whole file is read into memory at once; if reading fails, the configuration
                // is not touched and the listener hears onTaskFailed.
                byte[] picture = java.nio.file.Files.readAllBytes(pictureFile.toPath());
                Configuration configuration = Controller.getInstance().getConfiguration();
                configuration.setUserPicture(picture);
                configuration.save();
            } catch (IOException e) {
                Log.error("UploadProfilePictureTask", "Cannot read the profile picture", e);
                if (taskListener != null) {
                    taskListener.onTaskFailed();
                }
                return;
            }
            // Reached only after the bytes were saved; the bus message goes out before the
            // listener is told of completion.
            Bus.getInstance().sendMessage(new AccountSettingsScreenController.ProfileUpdatedMessage());
            if (taskListener != null) {
                taskListener.onTaskCompleted(null);
            }
        }

        @Override
        public String getId() {
            return "UploadProfilePictureTask";
        }

        @Override
        public void onTaskScheduled() {
        }

        @Override
        public void onTaskStarted() {
        }

        @Override
        public void onTaskRestarted() {
        }

        @Override
        public void onTaskCompleted() {
        }

        @Override
        public long getNextSuggestedRescheduleTime(int rescheduleCount, Throwable t) {
            return -1;
        }
    }
}
