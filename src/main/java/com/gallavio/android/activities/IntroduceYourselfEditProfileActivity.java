package com.gallavio.android.activities;

import android.content.Context;
import android.content.Intent;

import com.gallavio.androidsync.R;

/**
 * Asks the user to introduce themself, as the first step of setting up the blog; its content is not
 * in the build yet.
 */
public class IntroduceYourselfEditProfileActivity extends ContentNotInBuildScreen {

    /**
     * The intent of the blog set-up's first step, started for a result.
     */
    public static Intent getIntentForSetupBlog(Context context) {
        return new Intent(context, IntroduceYourselfEditProfileActivity.class);
    }

    @Override
    protected int getTitleResId() {
        return R.string.introduce_yourself_screen_title;
    }
}
