package com.gallavio.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gallavio.android.activities.IntroduceYourselfEditProfileActivity;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ProfileProperty;
import com.gallavio.client.ui.Screen;
import com.gallavio.domain.profile.ProfileModel;

/**
 * Before an action that shows the user to others (sharing a label, adding to a shared one), asks
 * a user whose profile has no name to introduce themselves first.
 */
public class IntroduceYourselfUtil {

    public static IntroduceYourselfUtil getNewInstance() {
        return new IntroduceYourselfUtil();
    }

    /**
     * The extras telling the introduce-yourself screen which kind of label the action is on.
     */
    public static Bundle getExtrasForLabelActions(String labelType) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_LABEL_TYPE", labelType);
        return extras;
    }

    /**
     * Runs the action at once when the user has a name; otherwise opens the introduce-yourself
     * screen for the request code, and runs the action when the user goes on from it.
     */
    public void showIntroduceYourselfForAction(Screen screen, int requestCode, Runnable action, Bundle extras) {
        ProfileModel profile = Controller.getInstance().getConfiguration().getProfileModel();
        String name = profile != null ? profile.getPropertyValue(ProfileProperty.Property.FIRSTNAME) : null;
        if (StringUtil.isNotNullNorEmpty(name)) {
            action.run();
            return;
        }
        Activity activity = screen.getUiScreen();
        Intent intent = IntroduceYourselfEditProfileActivity.getIntentForSetupBlog(activity).putExtras(extras);
        if (!(activity instanceof FragmentActivity)) {
            activity.startActivityForResult(intent, requestCode);
            return;
        }
        ActionOnResult onResult = new ActionOnResult();
        onResult.action = action;
        onResult.setRetainInstance(true);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(onResult, null).commitNow();
        onResult.startActivityForResult(intent, requestCode);
    }

    /** Receives the introduce-yourself screen's result: its action runs when the user went on. */
    public static class ActionOnResult extends Fragment {

        private Runnable action;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            getParentFragmentManager().beginTransaction().remove(this).commit();
            if (resultCode == Activity.RESULT_OK && action != null) {
                action.run();
            }
        }
    }
}
