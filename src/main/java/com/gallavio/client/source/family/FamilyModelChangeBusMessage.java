package com.gallavio.client.source.family;

import com.gallavio.util.bus.BusMessage;

import java.util.List;

/**
 * Sent when the family's members were refreshed from the server and users joined it: the names
 * of the members that are new since the last refresh.
 */
public class FamilyModelChangeBusMessage extends BusMessage {

    private final List<String> newMemberNames;

    public FamilyModelChangeBusMessage(List<String> newMemberNames) {
        this.newMemberNames = newMemberNames;
    }

    public List<String> getNewMemberNames() {
        return newMemberNames;
    }
}
