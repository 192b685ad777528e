package com.gallavio.android.activities;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.gallavio.client.ui.Widget;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's fragments: the activity that holds it, a resume hook, and the subscriptions
 * the fragment makes while started.
 */
public class BasicFragment extends Fragment implements Widget {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * The activity this fragment is shown in; null while the fragment is not attached.
     */
    public Activity getContainerActivity() {
        return getActivity();
    }

    /**
     * The screen this fragment is shown in, which is its activity.
     */
    public Object getContainerUiScreen() {
        return getContainerActivity();
    }

    /**
     * Subscriptions made while the fragment is started; all are disposed when it stops.
     */
    protected CompositeDisposable cd() {
        return compositeDisposable;
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    /**
     * Called each time the fragment resumes; subclasses refresh what they show here.
     */
    public void resume() {
    }

    @Override
    public void onStop() {
        compositeDisposable.clear();
        super.onStop();
    }
}
