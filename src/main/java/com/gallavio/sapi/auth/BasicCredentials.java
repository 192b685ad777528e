/*
 * Holds a username, password and extra info string, and can rebuild the first two from an encoded
 * "user:password" string. Equality compares all three fields.
 */
package com.gallavio.sapi.auth;

import com.gallavio.security.Base64;

import java.security.InvalidParameterException;

public class BasicCredentials {

    private String username;
    private String password;
    private String credentialsInfo;

    public BasicCredentials(String username, String password, String credentialsInfo) {
        this.username = username;
        this.password = password;
        this.credentialsInfo = credentialsInfo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCredentialsInfo() {
        return credentialsInfo;
    }

    public void setCredentialsInfo(String credentialsInfo) {
        this.credentialsInfo = credentialsInfo;
    }

    /**
     * Decodes the input and splits on the first colon only, so a password that contains colons
     * stays whole: decoded text "bob:a:b" gives username "bob" and password "a:b". credentialsInfo
     * is always set to empty.
     */
    public static BasicCredentials from(String hashedCredentials) {
        try {
            String[] tmp = new String(Base64.decode(hashedCredentials)).split(":", 2);
            if (tmp != null && tmp.length == 2) {
                return new BasicCredentials(tmp[0], tmp[1], "");
            }
        } catch (Exception e) {
        }
        // Reached when decoding throws or the decoded text has no colon. Any underlying exception
        // is dropped and replaced by this one.
        throw new InvalidParameterException("unable to extract credentials from given string");
    }

    @Override
    public boolean equals(Object obj) {
        // Object's equals checks identity, so the same instance matches at once.
        if (super.equals(obj)) return true;

        if (!(obj instanceof BasicCredentials)) {
            return false;
        }

        BasicCredentials theOther = (BasicCredentials) obj;

        // A difference in any one field makes the objects unequal.
        if (!getPassword().equals(theOther.getPassword()) ||
                !getUsername().equals(theOther.getUsername()) ||
                !getCredentialsInfo().equals(theOther.getCredentialsInfo()) ) {
            return false;
        }

        return true;
    }
}
