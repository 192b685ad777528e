package com.gallavio.dal;

/**
 * One message of the phone's SMS store, with the columns SmsRepository reads and writes.
 */
public class SMSEntry {

    public long id;
    public int type;
    public String threadId;
    public String address;
    public long date;
    public long dateSent;
    public boolean read;
    public boolean seen;
    public int status;
    public String subject;
    public String body;
    public int protocol;
    public String serviceCenter;
}
