/*
 * Lists the members of a label in a BaseAdapter, inflating a new row for each position. Each row
 * shows the member's name, or a placeholder when that is empty, plus a profile picture and an
 * owner marker. The current user's picture comes from ProfileHelper; other members' pictures come
 * from LabelMemberProfilePictureManager keyed by labelGuid. Both fall back to a placeholder
 * drawable when the source completes empty. Only the current user's row gets an action menu, whose
 * one handled item opens the edit-profile screen.
 */
package com.gallavio.android.adapters;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelMemberProfilePictureManager;
import com.gallavio.client.entity.Member;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.domain.profile.ProfileHelper;
import com.gallavio.util.RXUtils;
import com.gallavio.util.StringUtil;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class MemberAdapter extends BaseAdapter {

    private final List<? extends Member> members;
    /**
     * Label whose member pictures are fetched in getProfilePicture.
     */
    private final String labelGuid;

    public MemberAdapter(List<? extends Member> members, String labelGuid) {
        this.members = members;
        this.labelGuid = labelGuid;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; this adapter never changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating a new row rather than reusing convertView means a row for another member never
        // keeps a menu bound for the current user, since setupUserMenu binds nothing for others.
        convertView = createNewView(parent);
        Member member = members.get(position);
        reuse(convertView, member);
        return convertView;
    }

    private void reuse(View convertView, Member member) {
        TextView username = convertView.findViewById(R.id.familymember_singlemember_name);
        ImageView image = convertView.findViewById(R.id.familymember_singlemember_image);
        View owner = convertView.findViewById(R.id.familymember_singlemember_owner);
        // The member's toString() is the display name; a null or empty result shows the
        // placeholder instead.
        if (StringUtil.isNotNullNorEmpty(member.toString())) username.setText(member.toString());
        else username.setText(Member.getNoUserNamePlaceholder());

        boolean isMe = isMe(member);
        // switchIfEmpty supplies the placeholder when no picture is emitted, and the drawable is
        // set on the main thread.
        if (isMe)
            new ProfileHelper().getProfilePicture()
                               .switchIfEmpty(Maybe.just(image.getContext().getResources().getDrawable(R.drawable.image_account_placeholder)))
                               .observeOn(AndroidSchedulers.mainThread()).subscribe(image::setImageDrawable, RXUtils.LOG_ERROR);
        else {
            LabelMemberProfilePictureManager.getNewInstance().getProfilePicture(this.labelGuid, member)
                                            .switchIfEmpty(Flowable.just(image.getContext().getResources().getDrawable(R.drawable.image_account_placeholder)))
                                            .observeOn(AndroidSchedulers.mainThread()).subscribe(image::setImageDrawable, RXUtils.LOG_ERROR);
        }
        // GONE rather than INVISIBLE, so non-owners take up no space for the marker.
        if (member.isOwner()) owner.setVisibility(View.VISIBLE);
        else owner.setVisibility(View.GONE);

        ActionMenuView menuView = convertView.findViewById(R.id.familymember_singlemember_menu);
        setupUserMenu(menuView, member);
    }

    private boolean isMe(Member member) {
        // Compares user ids with the configured profile's user id; equals is called on the
        // member's id, so it must not be null.
        return member.getUserId().equals(Controller.getInstance().getConfiguration().getProfileModel().getUserid());
    }

    private void setupUserMenu(ActionMenuView menu, Member member) {
        // Rows of other members get no menu at all.
        if (!isMe(member)) return;
        MenuBuilder.Callback usersMenuCallback = getUserMenuCallback();
        AdapterUtils.bindMenu(menu, menu.getContext(), usersMenuCallback, R.menu.menu_member_me);
    }

    private MenuBuilder.Callback getUserMenuCallback() {

        return new MenuBuilder.Callback() {

            @Override
            public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
                // Returning true marks the edit item as handled; any other item is left unhandled.
                if (item.getItemId() == R.id.menuid_member_me_edit_profile) {
                    handleEditProfile();
                    return true;
                }
                return false;
            }

            private void handleEditProfile() {
                DisplayManager displayManager = Controller.getInstance().getDisplayManager();
                // The screen opens only when this check returns true.
                if (!displayManager.isConnectionAvailableOrDisplayMessage()) return;
                displayManager.showScreen(Controller.ScreenID.BASIC_EDIT_PROFILE_SCREEN_ID);
            }

            @Override
            public void onMenuModeChange(MenuBuilder builder) {

            }
        };
    }

    private View createNewView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.singlefamilymember, parent, false);
    }
}
