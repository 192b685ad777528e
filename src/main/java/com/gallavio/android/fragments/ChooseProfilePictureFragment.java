/*
 * Shows the account's profile picture and lets the user replace it. The current picture is loaded
 * through ProfileHelper, with a placeholder when there is none, and reloaded whenever a
 * ProfileUpdatedMessage arrives on the bus while the view exists. Tapping the picture checks
 * connectivity and then starts the picture-editing activity. A returned file path is first shown
 * locally as a centered square crop, then uploaded by a network task that reports back to this
 * fragment. If the upload fails, an error is shown and the stored picture is loaded again,
 * replacing the local preview.
 */
package com.gallavio.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.AccountSettingsScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.TaskListener;
import com.gallavio.client.ui.Screen;
import com.gallavio.domain.profile.ProfileHelper;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.Bus;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ChooseProfilePictureFragment extends Fragment implements TaskListener, BusMessageHandler {
    
    private static final String TAG_LOG = "ChooseProfilePictureFragment";
    
    /**
     * Request code for the picture activity. onActivityResult ignores any other code.
     */
    public static final int CHOOSE_PICTURE_PROFILE_RESULT = 11;

    private ImageView choosePic;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.frachooseprofilepicture, container, false);


        choosePic = view.findViewById(R.id.account_imageview);
        updateProfilePictureView();


        // Registered here and unregistered in onDestroyView, so messages are only handled while
        // the view exists.
        Bus.getInstance().registerMessageHandler(AccountSettingsScreenController.ProfileUpdatedMessage.class, this);

        choosePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChoosePictureProfileScreen();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Registered in onCreateView, so a message no longer reloads the picture of a view that is gone.
        Bus.getInstance().unregisterMessageHandler(AccountSettingsScreenController.ProfileUpdatedMessage.class, this);
        super.onDestroyView();
    }

    private void updateProfilePictureView() {
        // An empty Maybe falls back to the placeholder drawable. The drawable is set on the main
        // thread, and errors are only logged.
        new ProfileHelper()
                .getProfilePicture()
                .switchIfEmpty(Maybe.just(getResources().getDrawable(R.drawable.image_account_placeholder_large)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(choosePic::setImageDrawable, RXUtils.LOG_ERROR);
    }

    public void openChoosePictureProfileScreen() {
        String noConnectionMsg = Controller.getInstance().getLocalization().getLanguage("no_connection_toast");
        // When offline, this shows the message and returns false, so no activity is started.
        if (Controller.getInstance().getDisplayManager().isConnectionAvailableOrDisplayMessage((Screen) getActivity(), noConnectionMsg)) {

            Intent intent = new Intent(getActivity().getApplicationContext(), AndroidEditPictureAccountScreen.class);
            startActivityForResult(intent, CHOOSE_PICTURE_PROFILE_RESULT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and results without data, are ignored.
        if (requestCode==CHOOSE_PICTURE_PROFILE_RESULT){

            if (data!=null){

                String path = data.getStringExtra("picture_selected_ok");
                // A null or empty path means nothing was chosen, so nothing happens.
                if (null != path && !path.isEmpty()) {
                    if (path.startsWith("file://")) {
                        path = path.substring(7);
                    }

                    // The local preview is shown before the upload is scheduled, so the user sees
                    // the new picture right away.
                    setPictureProfile(path);

                    try {
                        File profilePictureFile = new File(path);
                        // The upload is scheduled only when the file exists.
                        if (profilePictureFile.exists()) {
                            Controller controller = Controller.getInstance();
                            ProfileHelper.UploadProfilePictureTask task = new ProfileHelper.UploadProfilePictureTask(profilePictureFile);
                            // This fragment receives the task's start, completion and failure
                            // callbacks.
                            task.setTaskListener(this);
                            controller.getNetworkTaskExecutor().scheduleTaskWithPriority(task, 20, 10);
                            Analytics.monitor.sendEvent(Event.SELECT_PROFILE_PHOTO);
                        }
                    } catch (Exception ex) {
                        Log.error(TAG_LOG,"Error decoding file " + ex.getLocalizedMessage(),ex);
                    }
                }
            }
        }
    }

    public void setPictureProfile(String path) {
        if (null != path && !path.isEmpty()) {
            if (path.startsWith("file://")) {
                path = path.substring(7); // remove "file://"
            }

            File f = new File(path);
            if (f != null && f.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = null;
                try (FileInputStream in = new FileInputStream(f)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    if (bitmap != null) {
                        // Uses the shorter side as the square's edge. A 1200x800 image becomes an
                        // 800x800 center crop.
                        int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
                    }
                } catch (IOException ex) {
                    Log.debug(TAG_LOG, "Error decode stream to bitmap.");
                }
                if (bitmap != null) {
                    setPictureProfile(bitmap);
                }
            }
        }
    }

    private void setPictureProfile(final Drawable pictureDrawable) {
        // The image is set through runOnUiThread, so callers need not be on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pictureDrawable != null) {
                    choosePic.setImageDrawable(pictureDrawable);
                }
            }
        });
    }

    private void setPictureProfile(final Bitmap bitmap) {
        setPictureProfile(new BitmapDrawable(getResources(), bitmap));
    }


    @Override
    public void receiveMessage(BusMessage message) {
        if (message instanceof AccountSettingsScreenController.ProfileUpdatedMessage) {
            updateProfilePictureView();
        }
    }

    @Override
    public void onTaskStarted() {
        Log.debug(TAG_LOG, "upload picture started");
    }

    @Override
    public void onTaskCompleted(Result result) {
        Log.debug(TAG_LOG, "upload picture completed");
    }

    @Override
    public void onTaskFailed() {
        // Shows the error, then reloads the stored picture (or the placeholder), so the failed
        // preview does not remain.
        Controller.getInstance().getDisplayManager().showMessage((Screen) getActivity(), Controller.getInstance().getLocalization().getLanguage("error_updating_profile_picture_error"));
        updateProfilePictureView();
    }

    @Override
    public boolean runOnSeparateThread() {
        return true;
    }
}
