package com.gallavio.client.engine;

import com.gallavio.util.bus.BusMessage;

/**
 * The outcome of sending family invitations: status 0 for success, 1 for failure with the
 * error text and the addresses that were being invited.
 */
public class FamilyInvitesMessage extends BusMessage {

    private final int status;
    private final String errorMessage;
    private String[] addresses;

    public FamilyInvitesMessage(int status) {
        this(status, null);
    }

    public FamilyInvitesMessage(int status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String[] getAddresses() {
        return addresses;
    }
}
