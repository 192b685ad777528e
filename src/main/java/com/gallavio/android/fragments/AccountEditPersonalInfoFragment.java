/*
 * Builds the account editing screen as a scroll view holding two child fragments: a profile
 * picture chooser and a personal-info form. The children are created on first creation and looked
 * up again from the child fragment manager after recreation. Activity results and menu visibility
 * are forwarded to both children, and the form's unsaved-changes state is exposed to the host. The
 * options menu has a logout item. After a yes/no prompt, it logs out, posts a cast disconnect
 * message on the bus, and broadcasts an account-change intent.
 */
package com.gallavio.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.android.activities.BasicFragment;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Cast;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.Screen;
import com.gallavio.util.bus.Bus;

public class AccountEditPersonalInfoFragment extends BasicFragment {

    /**
     * Child references used by the forwarding methods. They are null-checked everywhere because
     * findFragmentById returns null if a child is not found after recreation.
     */
    private CompletePersonalInfoFragment personalInfoFragment;
    private ChooseProfilePictureFragment chooseProfilePictureFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fraaccounteditpersonalinfo, container, false);

        // Children are added only on first creation. After recreation the child fragment manager
        // restores them itself, and both fields are looked up again from it.
        if(savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            chooseProfilePictureFragment = new ChooseProfilePictureFragment();
            personalInfoFragment = new CompletePersonalInfoFragment();

            // Both children go into one transaction, so they are attached together when it
            // commits.
            transaction.replace(R.id.fragment_edit_profile_picture, chooseProfilePictureFragment);
            transaction.replace(R.id.fragment_edit_profile_info, personalInfoFragment);
            transaction.commit();
        } else {
            chooseProfilePictureFragment = (ChooseProfilePictureFragment) getChildFragmentManager().findFragmentById(R.id.fragment_edit_profile_picture);
            personalInfoFragment = (CompletePersonalInfoFragment) getChildFragmentManager().findFragmentById(R.id.fragment_edit_profile_info);
        }
        // The layout's root must be a ScrollView. If it is not, this cast throws
        // ClassCastException.
        final ScrollView scrollView = (ScrollView)view;
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Scrolls to the top once, after the first layout pass. The listener
                        // removes itself so later layouts, such as the form rebuilding its fields,
                        // do not jump the view back to the top.
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu,@NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Two menu resources are inflated into the same menu, so items from both appear together.
        inflater.inflate(R.menu.menu_account_personal_info, menu);
        inflater.inflate(R.menu.menu_account_edit_personal_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the logout item is handled here. Other items return false so the activity or other
        // fragments can handle them.
        switch (item.getItemId()) {
            case R.id.menu_account_profile_logout:
                // The event is sent before the prompt, so it is recorded even when the user
                // answers no.
                Analytics.monitor.sendEvent(Event.LOGOUT_FROM_USER);
                promptLogout();
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both children. Each child must filter by its own request code; the
        // picture chooser checks CHOOSE_PICTURE_PROFILE_RESULT.
        if(chooseProfilePictureFragment != null) {
            chooseProfilePictureFragment.onActivityResult(requestCode, resultCode, data);
        }
        if(personalInfoFragment != null) {
            personalInfoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setMenuVisibility(boolean visibility) {
        // The children follow this fragment's menu visibility, so their items hide and show with
        // it.
        super.setMenuVisibility(visibility);
        if(chooseProfilePictureFragment != null) {
            chooseProfilePictureFragment.setMenuVisibility(visibility);
        }
        if(personalInfoFragment != null) {
            personalInfoFragment.setMenuVisibility(visibility);
        }
    }

    public boolean hasUnsavedChanges() {
        // Reports false when the form child is absent.
        return personalInfoFragment != null && personalInfoFragment.hasUnsavedChanges();
    }

    private void promptLogout() {
        String message = Controller.getInstance().getLocalization().getLanguage("dialog_logout");

        Runnable yesRunnable = () -> {
            // On yes, the steps run in this order: logout, cast disconnect message, then the
            // account-change broadcast.
            Controller.getInstance().getLogoutHandler().logoutAccountSettingScreen();
            Bus.getInstance().sendMessage(new Cast.DisconnectCastMessage());
            notifyAccountChange();
        };

        Runnable noRunnable = () -> {
        };

        // The container activity must implement Screen for this cast to succeed.
        Controller.getInstance().getDisplayManager().askYesNoQuestion((Screen) getContainerActivity(), message, yesRunnable, noRunnable, 0);
    }

    private void notifyAccountChange() {
        Intent account = new Intent();
        // Any receiver registered for this action string is notified that the account changed.
        account.setAction("com.gallavio.android.ACCOUNT_CHANGE_LISTENER");
        getContainerActivity().sendBroadcast(account);
    }

}
