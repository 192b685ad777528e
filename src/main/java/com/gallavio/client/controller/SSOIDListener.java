package com.gallavio.client.controller;

/**
 * Receives the SSO id that GetSSOIDTask asked the server for. The task sets the result (0 when the
 * id was read, 1 when it could not be) and the id's expiration time before it calls getSSOID.
 */
public abstract class SSOIDListener {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;

    /**
     * @param SSOID the id the server gave, or null when the result is an error
     */
    public abstract void getSSOID(String SSOID);

    public abstract int getResult();

    public abstract void setResult(int result);

    public abstract long getTimestamp();

    public abstract void setTimestamp(long timestamp);
}
