package com.gallavio.android.work.media.autoimport.troubleshooting;

/**
 * What the auto-import troubleshooting model reports. Serializable (as every enum), so it travels as an
 * Intent extra of the notification's broadcasts.
 */
public enum TroubleShootingStatus {
    ALL_RIGHT,
    BATTERY_SAVER_TROUBLE,
    AUTO_IMPORT_TROUBLE
}
