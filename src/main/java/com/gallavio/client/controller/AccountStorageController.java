/*
 * Reads storage figures (used, quota, soft-deleted, unlimited flag) from the Configuration,
 * fetching it from Controller.getInstance() on every call, and builds a localized usage label from
 * them. Nothing is cached, so each call reflects the current configuration.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.util.StringUtil;

public class AccountStorageController {

    public boolean isStorageAvailable() {
        // Storage counts as available when any one of the three figures differs from -1; only when
        // all three are -1 is the label empty.
        return getQuota() != -1 || getSoftDelete() != -1 || getUsed() != -1;
    }

    public boolean isUnlimited() {
        return getConfiguration().isOldSpaceIsUnlimited();
    }

    public long getUsed() {
        return getConfiguration().getOldSpaceUsed();
    }

    public Configuration getConfiguration() {
        return Controller.getInstance().getConfiguration();
    }

    private long getSoftDelete() {
        return getConfiguration().getOldSpaceSoftDeleted();
    }

    public long getQuota() {
        return Controller.getInstance().getConfiguration().getOldSpaceQuota();
    }

    public Localization getLocalization() {
        return Controller.getInstance().getLocalization();
    }

    /**
     * A limited account fills ${I} with the used size and ${N} with the quota, using the localized
     * KB/MB/GB units; an unlimited account uses another template and fills only ${I}.
     */
    public String getUsedLabel() {
        if (isStorageAvailable()) {
            if (!isUnlimited()) {
                String str = getLocalization().getLanguage("placeholder_acct_settings_storage");
                String used = StringUtil.getFormattedSize(getUsed(), getLocalization().getLanguage("accountsettings_unitsKB"), getLocalization().getLanguage("accountsettings_unitsMB"), getLocalization().getLanguage("accountsettings_unitsGB"));

                str = StringUtil.replaceAll(str, "${I}", used);
                used = StringUtil.getFormattedSize(getQuota(), getLocalization().getLanguage("accountsettings_unitsKB"), getLocalization().getLanguage("accountsettings_unitsMB"), getLocalization().getLanguage("accountsettings_unitsGB"));
                str = StringUtil.replaceAll(str, "${N}", used);
                return str;
            } else {
                String str = getLocalization().getLanguage("placeholder_acct_settings_storage_unlimited");
                String used = StringUtil.getFormattedSize(getUsed(), getLocalization().getLanguage("accountsettings_unitsKB"), getLocalization().getLanguage("accountsettings_unitsMB"), getLocalization().getLanguage("accountsettings_unitsGB"));
                str = StringUtil.replaceAll(str, "${I}", used);
                return str;
            }
        }
        return "";
    }
}
