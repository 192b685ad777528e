/*
 * Screen names for analytics, each backed by a string resource. ActivityResolver.translate maps an
 * activity class to one of them, so that class's resumes report this text instead of the class's
 * simple name. FirebaseMonitor can also take a constant directly.
 */
package com.gallavio.analytics.constants

import com.gallavio.androidsync.R

/**
 * Only resId is held here; the text is read through the monitor's resources each time a screen is
 * reported.
 */
enum class ActivityName(val resId: Int) {
    AlbumScreen(R.string.monitor_tag_activity_albums_screen),
    ExpandPhoneActivity(R.string.monitor_tag_activity_rename_expand_phone),
    GalleryScreen(R.string.monitor_tag_activity_gallery_screen),
    IntroduceYourselfEditProfileActivity(R.string.monitor_tag_activity_rename_introduce_yourself_edit_profile_activity_screen),
    OpenCollectionScreen(R.string.monitor_tag_activity_rename_open_collection_screen),
    POTDPreviewScreen(R.string.monitor_tag_activity_potd_preview_screen),
    PickItemsFromSource(R.string.monitor_tag_activity_androidpickitemfromsource),
    ReceiveShare(R.string.monitor_tag_activity_receive_share_screen),
    ResetActivity(R.string.monitor_tag_activity_rename_reset_activity_screen),
    SaveToScreen(R.string.monitor_tag_activity_rename_save_to_screen),
    SharedScreen(R.string.monitor_tag_activity_rename_shared_screen),
    SignUpScreen(R.string.monitor_tag_activity_rename_sign_up_screen),
    ThisDeviceScreen(R.string.monitor_tag_activity_rename_this_device);
}
