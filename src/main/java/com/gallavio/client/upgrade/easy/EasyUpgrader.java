package com.gallavio.client.upgrade.easy;

/**
 * An upgrade step run at start by {@link EasyUpgradersController}.
 */
public interface EasyUpgrader {

    /**
     * @return true when the upgrade is done; false runs it again at the next start
     */
    boolean upgrade();
}
