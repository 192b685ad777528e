/*
 * Reacts only to IllicitItemMessage by filling the rejected item's name into a localized text and
 * showing it through the display manager.
 */
package com.gallavio.client.engine;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

/**
 * Tells the user that an uploaded item was rejected because it holds content the server does not allow.
 */
public class IllicitItemMessageHandler implements BusMessageHandler {

    private final Controller controller;

    public IllicitItemMessageHandler(Controller controller) {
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
        if (message instanceof IllicitItemMessage) {
            String text = controller.getLocalization().getLanguage("upload_illicit_item_message");
            // Replaces every ${ITEM_NAME} in the localized text. If the text were "${ITEM_NAME}
            // was refused", an item named photo.jpg would show "photo.jpg was refused".
            text = StringUtil.replaceAll(text, "${ITEM_NAME}", ((IllicitItemMessage) message).getItemName());
            controller.getDisplayManager().showMessage(text);
        }
    }
}
