/*
 * Adapts a Fragment to UIWrapper. Each call resolves the fragment's host at call time through the
 * require methods, so the wrapper only works while the fragment is attached and throws once it is
 * detached.
 */
package com.gallavio.montage.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.real.realtimes.StoryPlayer;

/**
 * A fragment's montages play over the activity that holds it.
 */
public class FragmentUIWrapper implements UIWrapper {

    private final Fragment fragment;

    public FragmentUIWrapper(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        return fragment.requireContext();
    }

    @Override
    public Activity getActivity() {
        return fragment.requireActivity();
    }

    @Override
    public StoryPlayer createStoryPlayer(StoryPlayer.PlaybackCompletionHandler completionHandler) {
        // The player gets the host activity rather than the fragment's context, so it is tied to
        // that activity.
        return new StoryPlayer(fragment.requireActivity(), completionHandler);
    }
}
