/*
 * Dispatches two kinds of bus message from the family hub to the notification controller. An
 * added-item message yields a family-wall notification for its item id. A model-change message
 * yields a member notification chosen by how many new member names it lists.
 */
package com.gallavio.client.engine;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.family.FamilyItemAdded;
import com.gallavio.client.source.family.FamilyModelChangeBusMessage;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

import java.util.List;

/**
 * Turns the family hub's changes into system notices: an item posted by another member, one
 * member who joined (named) or several (not named).
 */
public class FamilyModelMessageHandler implements BusMessageHandler {

    private final Controller controller;

    public FamilyModelMessageHandler(Controller controller) {
        this.controller = controller;
    }

    @Override
    public boolean runOnSeparateThread() {
        // Returns true, so the bus may hand these messages to a thread other than the sender's.
        return true;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        if (message instanceof FamilyItemAdded) {
            controller.getNotificationController()
                    .showNotificationNewItemIntoFamilyWall(((FamilyItemAdded) message).getItemId());
        } else if (message instanceof FamilyModelChangeBusMessage) {
            List<String> newMembers = ((FamilyModelChangeBusMessage) message).getNewMemberNames();
            // An empty list shows nothing. A list with one name shows the single-member notice
            // with that name, and two or more names show the generic plural notice.
            if (newMembers.size() == 1) {
                controller.getNotificationController().showNotificationNewMemberInYourFamily(newMembers.get(0));
            } else if (newMembers.size() > 1) {
                controller.getNotificationController().showNotificationNewMembersInYourFamily();
            }
        }
    }
}
