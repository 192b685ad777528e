package com.gallavio.client.account;

/**
 * The account's storage in bytes: its quota, what is used, what sits in the trash, and whether it
 * is unlimited.
 */
public class AccountQuota {

    private final long quota;
    private final long used;
    private final long softdeleted;
    private final boolean unlimited;

    public AccountQuota(long quota, long used, long softdeleted, boolean unlimited) {
        this.quota = quota;
        this.used = used;
        this.softdeleted = softdeleted;
        this.unlimited = unlimited;
    }

    public long getQuota() {
        return quota;
    }

    public long getUsed() {
        return used;
    }

    public long getSoftdeleted() {
        return softdeleted;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    /**
     * Long.MAX_VALUE when unlimited; never below 0.
     */
    public long getFreeSpace() {
        return unlimited ? Long.MAX_VALUE : Math.max(0, quota - used);
    }
}
