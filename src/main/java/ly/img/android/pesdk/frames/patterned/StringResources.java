/*
 * Gives each string resource name used by the frames module a fixed int identifier, stored in
 * public static final fields that callers read directly. Fields with inline values are
 * compile-time constants that are copied into callers when those callers compile. The four frame
 * asset names and pesdk_frame_button_none are blank finals set by the static initializer and read
 * from this class at run time.
 */
package ly.img.android.pesdk.frames.patterned;

public final class StringResources {
  /**
   * Values rise with name order compared character by character, which puts the upper-case
   * PACKAGE__ names first, at 2131951618 to 2131951648, ahead of app_name at 2131951931.
   */
  public static final int PACKAGE__ly_img_android = 2131951618;

  public static final int PACKAGE__ly_img_android_pesdk_assets_frame_basic = 2131951624;

  public static final int PACKAGE__ly_img_android_pesdk_backend_frame = 2131951634;

  public static final int PACKAGE__ly_img_android_pesdk_ui = 2131951642;

  public static final int PACKAGE__ly_img_android_pesdk_ui_frame = 2131951648;

  public static final int app_name = 2131951931;

  public static final int imgly_no_gallery_found = 2131952890;

  public static final int imgly_pesdk_license_path = 2131952891;

  public static final int imgly_pesdk_module_package = 2131952892;

  public static final int imgly_unknown_source_from_gallery = 2131952973;

  public static final int imgly_vesdk_license_path = 2131952974;

  public static final int pesdk_adjustments_title_name = 2131954001;

  public static final int pesdk_brush_title_name = 2131954009;

  public static final int pesdk_common_button_flipH = 2131954015;

  public static final int pesdk_common_button_flipV = 2131954016;

  public static final int pesdk_common_button_redo = 2131954017;

  public static final int pesdk_common_button_undo = 2131954018;

  public static final int pesdk_common_title_aquamarinColor = 2131954019;

  public static final int pesdk_common_title_blackColor = 2131954020;

  public static final int pesdk_common_title_blueColor = 2131954021;

  public static final int pesdk_common_title_colorPicker = 2131954022;

  public static final int pesdk_common_title_goldColor = 2131954023;

  public static final int pesdk_common_title_grayColor = 2131954024;

  public static final int pesdk_common_title_greenColor = 2131954025;

  public static final int pesdk_common_title_lightBlueColor = 2131954026;

  public static final int pesdk_common_title_oliveColor = 2131954027;

  public static final int pesdk_common_title_orangeColor = 2131954028;

  public static final int pesdk_common_title_orchidColor = 2131954029;

  public static final int pesdk_common_title_pinkColor = 2131954030;

  public static final int pesdk_common_title_pipettableColor = 2131954031;

  public static final int pesdk_common_title_purpleColor = 2131954032;

  public static final int pesdk_common_title_redColor = 2131954033;

  public static final int pesdk_common_title_transparentColor = 2131954034;

  public static final int pesdk_common_title_whiteColor = 2131954035;

  public static final int pesdk_common_title_yellowColor = 2131954036;

  public static final int pesdk_editor_accept = 2131954037;

  public static final int pesdk_editor_button_closeEditorAlertCancelation = 2131954038;

  public static final int pesdk_editor_button_closeEditorAlertConfirmation = 2131954039;

  public static final int pesdk_editor_button_somethingWentWrongCloseEditor = 2131954040;

  public static final int pesdk_editor_cancel = 2131954041;

  public static final int pesdk_editor_save = 2131954042;

  public static final int pesdk_editor_text_closeEditorAlert = 2131954043;

  public static final int pesdk_editor_text_exportProgress = 2131954044;

  public static final int pesdk_editor_text_exportProgressUnknown = 2131954045;

  public static final int pesdk_editor_text_somethingWentWrongAlert = 2131954046;

  public static final int pesdk_editor_title_closeEditorAlert = 2131954047;

  public static final int pesdk_editor_title_mainMenu = 2131954048;

  public static final int pesdk_editor_title_name = 2131954049;

  public static final int pesdk_editor_title_somethingWentWrongAlert = 2131954050;

  public static final int pesdk_filter_title_name = 2131954130;

  public static final int pesdk_focus_title_name = 2131954136;

  /**
   * These four blank finals get the consecutive values 2131954137 to 2131954140 in the static
   * initializer, following the sort order of the frame asset names and ending just below
   * pesdk_frame_button_bringToFront at 2131954141.
   */
  public static final int pesdk_frame_asset_artDecor;

  public static final int pesdk_frame_asset_blackPassepartout;

  public static final int pesdk_frame_asset_dia;

  public static final int pesdk_frame_asset_woodPassepartout;

  public static final int pesdk_frame_button_bringToFront = 2131954141;

  /**
   * This field is set to 2131954142 in the static initializer, which fills the step between
   * bringToFront at 2131954141 and opacity at 2131954143, so the inline fields and the
   * initializer-assigned fields interleave in one sequence. As a blank final, it cannot be used as
   * a switch case label.
   */
  public static final int pesdk_frame_button_none;

  public static final int pesdk_frame_button_opacity = 2131954143;

  public static final int pesdk_frame_button_replace = 2131954144;

  public static final int pesdk_frame_button_width = 2131954145;

  public static final int pesdk_frame_title_name = 2131954146;

  public static final int pesdk_frame_title_options = 2131954147;

  public static final int pesdk_overlay_title_name = 2131954166;

  public static final int pesdk_sticker_title_name = 2131954181;

  /**
   * pesdk_textDesign_title_name at 2131954207 comes before pesdk_text_title_name at 2131954223
   * because the capital D sorts ahead of the underscore.
   */
  public static final int pesdk_textDesign_title_name = 2131954207;

  public static final int pesdk_text_title_name = 2131954223;

  public static final int pesdk_transform_title_name = 2131954230;

  /**
   * status_bar_notification_info_overflow at 2131954966 and vesdk_video_trim_title_name at
   * 2131955258 hold the largest values because their names sort last.
   */
  public static final int status_bar_notification_info_overflow = 2131954966;

  public static final int vesdk_video_trim_title_name = 2131955258;

  static {
    // Each blank final above must be assigned exactly once here for the class to compile. The
    // assignments run when the class is initialized, before any caller's read of these five fields
    // returns.
    pesdk_frame_asset_artDecor = 2131954137;
    pesdk_frame_asset_blackPassepartout = 2131954138;
    pesdk_frame_asset_dia = 2131954139;
    pesdk_frame_asset_woodPassepartout = 2131954140;
    pesdk_frame_button_none = 2131954142;
  }
}
