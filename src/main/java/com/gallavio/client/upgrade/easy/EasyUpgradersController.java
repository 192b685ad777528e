package com.gallavio.client.upgrade.easy;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.Log;

/**
 * Runs the easy upgraders at start. Each one that reports success is remembered in the configuration
 * and not run again; one that fails is tried again at the next start.
 */
public class EasyUpgradersController {

    private static final String TAG_LOG = "EasyUpgradersController";
    private static final String CONF_KEY_UPGRADE_DONE_FORMAT = "EASY_UPGRADE_DONE_%s";

    public static void upgradeAll() {
        upgradeAll(Controller.getInstance().getConfiguration(),
                new AddCreatedColumnToLabelsUpgrader(),
                new RemoveItemsWithUndefinedMediaTypeUpgrader(),
                new TriggerLabelCountFixer());
    }

    static void upgradeAll(Configuration configuration, EasyUpgrader... upgraders) {
        boolean changed = false;
        for (EasyUpgrader upgrader : upgraders) {
            String key = String.format(CONF_KEY_UPGRADE_DONE_FORMAT, upgrader.getClass().getSimpleName());
            if (configuration.loadBooleanKey(key, false)) {
                continue;
            }
            Log.info(TAG_LOG, () -> "Running " + upgrader.getClass().getSimpleName());
            if (upgrader.upgrade()) {
                configuration.saveBooleanKey(key, true);
                changed = true;
            }
        }
        if (changed) {
            configuration.save();
        }
    }
}
