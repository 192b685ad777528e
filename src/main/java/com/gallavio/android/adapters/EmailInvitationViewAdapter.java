/*
 * Shows one email-invitation row inside a RecyclerView that MultipleRVAdapterWrapper combines with
 * other adapters. The constructor builds a view model from the user-email stream, a customization,
 * the feature helper and the store, then subscribes to its states. Each state replaces the stored
 * one and refreshes the list, and the state decides whether the row appears. The row's view is
 * bound only once per holder. Its subscription goes into the same CompositeDisposable as the state
 * subscription, and both are released when the adapter is detached.
 */
package com.gallavio.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.android.activities.adapter.MultipleRVAdapterWrapper;
import com.gallavio.emailinvitation.ui.EmailInvitationAdapterViewModel;
import com.gallavio.emailinvitation.ui.EmailInvitationAdapterViewState;
import com.gallavio.emailinvitation.ui.EmailInvitationCustomization;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.emailinvitation.EmailInvitationView;
import com.gallavio.util.RXUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

public class EmailInvitationViewAdapter extends MultipleRVAdapterWrapper.ViewTypeMappedAdapter {

    /**
     * View type of the invitation row; the constructor stores it in VIEW_TYPE_MAP under the string
     * key so the wrapper can map it.
     */
    public static final int VIEW_TYPE_EMAIL_INVITATION = 999999999;
    private static final String VIEW_TYPE_STRING_EMAIL_INVITATION = "email_invitationType";
    private final Map<String, Integer> VIEW_TYPE_MAP = new HashMap<>();
    /**
     * Used until the model emits its first state, so it alone decides getItemCount before the
     * first render.
     */
    private EmailInvitationAdapterViewState state = new EmailInvitationAdapterViewState(false);

    private final Activity activity;
    /**
     * Holds the model subscription and every view binding, so one dispose in
     * onDetachedFromRecyclerView ends them all.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    public EmailInvitationViewAdapter(Activity activity) {
        this.activity = activity;
        this.VIEW_TYPE_MAP.put(VIEW_TYPE_STRING_EMAIL_INVITATION, VIEW_TYPE_EMAIL_INVITATION);
        setHasStableIds(true);
        Observable userEmails = CompositionRoot.getUserEmailRepository(activity).getUserEmailsWithUpdates();
        EmailInvitationCustomization customization = new EmailInvitationCustomization(new AndroidCustomization(activity));
        EmailInvitationAdapterViewModel model = new EmailInvitationAdapterViewModel(userEmails, customization, CompositionRoot.getFeaturesHelper(), CompositionRoot.getStore());
        // Observed on the main thread because render calls notifyDataSetChanged, which touches the
        // RecyclerView; errors only go to RXUtils.LOG_ERROR.
        disposable.add(model.states()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render, RXUtils.LOG_ERROR));
    }

    /**
     * The state is stored before notifying so that the refresh reads the new visibility in
     * getItemCount.
     */
    private void render(EmailInvitationAdapterViewState state) {
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public MultipleRVAdapterWrapper.ViewTypeMap getViewTypeMap() {
        return new MultipleRVAdapterWrapper.ViewTypeMap(VIEW_TYPE_MAP);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_MAP.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is the invitation row, since getItemCount is at most 1.
        return VIEW_TYPE_EMAIL_INVITATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EmailInvitationView view = new EmailInvitationView(activity);
        return new EmailInvitationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmailInvitationViewHolder viewHolder = (EmailInvitationViewHolder) holder;
        // After notifyDataSetChanged the same holder is bound again; returning here keeps a second
        // view.bind() subscription from piling up.
        if (viewHolder.isBound()) {
            return;
        }
        try {
            EmailInvitationView view = (EmailInvitationView) viewHolder.itemView;
            disposable.add(view.bind());
        } finally {
            // Set in finally so the holder counts as bound even when bind() throws, and later
            // binds do not retry.
            viewHolder.setBound(true);
        }
    }

    @Override
    public int getItemCount() {
        // Yields 0 or 1, so the row is removed entirely while hidden.
        return state.getVisible() ? 1 : 0;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Ends the state stream and all view bindings together; after dispose the composite
        // disposes anything added later at once.
        if (!disposable.isDisposed()) disposable.dispose();
    }

    public class EmailInvitationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only set to true, in onBindViewHolder, so each holder binds its view one time.
         */
        boolean bound = false;

        public EmailInvitationViewHolder(View itemView) {
            super(itemView);
        }

        public boolean isBound() {
            return bound;
        }

        public void setBound(boolean bound) {
            this.bound = bound;
        }
    }
}
