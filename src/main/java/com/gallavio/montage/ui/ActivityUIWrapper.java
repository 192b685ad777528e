/*
 * Adapts an Activity to UIWrapper. That one activity serves as both context and activity, and each
 * createStoryPlayer call builds a new StoryPlayer on it with the given completion handler.
 */
package com.gallavio.montage.ui;

import android.app.Activity;
import android.content.Context;

import com.real.realtimes.StoryPlayer;

public class ActivityUIWrapper implements UIWrapper {

    private final Activity activity;

    public ActivityUIWrapper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public StoryPlayer createStoryPlayer(StoryPlayer.PlaybackCompletionHandler completionHandler) {
        return new StoryPlayer(activity, completionHandler);
    }
}
