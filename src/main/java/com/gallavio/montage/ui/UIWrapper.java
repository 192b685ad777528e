package com.gallavio.montage.ui;

import android.app.Activity;
import android.content.Context;

import com.real.realtimes.StoryPlayer;

/**
 * The screen that plays montages, an Activity or a Fragment: its context, its activity and the
 * story player that reports back to it.
 */
public interface UIWrapper {

    Context getContext();

    Activity getActivity();

    StoryPlayer createStoryPlayer(StoryPlayer.PlaybackCompletionHandler completionHandler);
}
