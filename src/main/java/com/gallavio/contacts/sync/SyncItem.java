package com.gallavio.contacts.sync;

/**
 * One item of a sync source as it goes to the server: its local key, whether it is new or updated
 * or deleted since the last sync, and its content (a vCard for contacts; null when deleted).
 */
public class SyncItem {

    public static final char STATE_UPDATED = 'U';
    public static final char STATE_DELETED = 'D';

    private final String key;
    private final char state;
    private final String content;

    public SyncItem(String key, char state, String content) {
        this.key = key;
        this.state = state;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public char getState() {
        return state;
    }

    public String getContent() {
        return content;
    }
}
