/*
 * Parameter values with fixed text, each backed by a string resource. AnalyticsExtras.put keeps
 * them in its extras map, apart from raw strings, and the monitors translate them to text when an
 * event goes out.
 */
package com.gallavio.analytics.constants

import com.gallavio.androidsync.R

/**
 * Only the resource id is held; the text is looked up with the monitor's resources at send time.
 */
enum class ExtraValue(val resId: Int) {
    ACCOUNT_PHASE_FAILED(R.string.monitor_tag_account_phase_failed),
    ACCOUNT_PHASE_SUCCESSFUL(R.string.monitor_tag_account_phase_successful),
    BLOG_POST(R.string.monitor_tag_blog_post),
    DISABLE(R.string.monitor_tag_disable),
    ENABLE(R.string.monitor_tag_enable),
    ITEM_FAMILY(R.string.monitor_tag_item_family),
    ITEM_FILES(R.string.monitor_tag_item_files),
    ITEM_GALLERY(R.string.monitor_tag_item_gallery),
    ITEM_MUSIC(R.string.monitor_tag_item_music),
    /**
     * These two read resources named monitor_tag_source_label_*, so search by resource name, not
     * by constant name.
     */
    LABELS_ADD(R.string.monitor_tag_source_label_add),
    LABEL_CREATE(R.string.monitor_tag_source_label_create),
    MY_CONNECTIONS_GOTO(R.string.monitor_tag_my_connections_goto),
    /**
     * Its resource name ends in native_notification rather than notification.
     */
    MY_CONNECTIONS_GOTO_FROM_NOTIFICATION(R.string.monitor_tag_my_connections_goto_native_notification),
    MY_CONNECTIONS_GOTO_FROM_SIDE_MENU(R.string.monitor_tag_my_connections_goto_side_menu),
    MY_CONNECTIONS_NOTIFICATION_FALSE(R.string.monitor_tag_my_connections_notification_false),
    MY_CONNECTIONS_NOTIFICATION_TRUE(R.string.monitor_tag_my_connections_notification_true),
    NAME_FAMILY(R.string.monitor_tag_name_family),
    NAME_FILES(R.string.monitor_tag_name_files),
    NAME_GALLERY(R.string.monitor_tag_name_gallery),
    NAME_MUSIC(R.string.monitor_tag_name_music),
    NETWORK_TYPE_MOBILE(R.string.monitor_tag_network_type_mobile),
    NETWORK_TYPE_WIFI(R.string.monitor_tag_network_type_wifi),
    REMOVE_SHARE_FILES(R.string.monitor_tag_remove_share_files),
    REMOVE_SHARE_GALLERY(R.string.monitor_tag_remove_share_gallery),
    REMOVE_SHARE_MUSIC(R.string.monitor_tag_remove_share_music),
    UPLOAD_AUTO(R.string.monitor_tag_upload_auto),
    UPLOAD_MANUAL(R.string.monitor_tag_upload_manual);
}
