/*
 * Reacts only to InfectedItemMessage by filling the rejected item's name into a localized text and
 * showing it through the display manager.
 */
package com.gallavio.client.engine;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

/**
 * Tells the user that an uploaded item was rejected because the server found it infected.
 */
public class InfectedItemMessageHandler implements BusMessageHandler {

    private final Controller controller;

    public InfectedItemMessageHandler(Controller controller) {
        this.controller = controller;
    }

    @Override
    public boolean runOnSeparateThread() {
        // Returns false, so the message is handled without moving to a separate thread before the
        // text is shown.
        return false;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        if (message instanceof InfectedItemMessage) {
            String text = controller.getLocalization().getLanguage("upload_infected_item_message");
            // Replaces every ${ITEM_NAME} in the localized text. If the text were "${ITEM_NAME} is
            // infected", an item named song.mp3 would show "song.mp3 is infected".
            text = StringUtil.replaceAll(text, "${ITEM_NAME}", ((InfectedItemMessage) message).getItemName());
            controller.getDisplayManager().showMessage(text);
        }
    }
}
