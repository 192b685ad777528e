package com.gallavio.client.entity;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.StringUtil;

/**
 * A user who belongs to a group: a shared label or the family. The group id is the label id (or
 * the family's id); the name shown is the first and last name.
 */
public class Member {

    private final String userId;
    private final long groupId;
    private String firstName;
    private String lastName;
    private boolean isOwner;

    public Member(String userId, long groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    /**
     * The text shown for a member whose name is empty.
     */
    public static String getNoUserNamePlaceholder() {
        return Controller.getInstance().getLocalization().getLanguage("familymember_no_name");
    }

    public String getUserId() {
        return userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public Member setIsLabelOwner(boolean isOwner) {
        this.isOwner = isOwner;
        return this;
    }

    /**
     * First and last name joined by a space; either may be missing, both missing give "".
     */
    @Override
    public String toString() {
        StringBuilder name = new StringBuilder();
        if (StringUtil.isNotNullNorEmpty(firstName)) {
            name.append(firstName);
        }
        if (StringUtil.isNotNullNorEmpty(lastName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        return name.toString();
    }
}
