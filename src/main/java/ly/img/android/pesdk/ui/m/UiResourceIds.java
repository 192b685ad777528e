/*
 * Holds the int resource ids used by this UI module as public static final fields, grouped into
 * blocks that each begin with a PACKAGE__ field. Callers read the fields directly, and the class
 * has no methods or instances. Most fields are constant expressions. The six pesdk_focus fields
 * are left blank in their declarations and filled by the static block, which changes how Java
 * treats them when other classes read them. No two fields share a value.
 */
package ly.img.android.pesdk.ui.m;

public final class UiResourceIds
{
    public static final int PACKAGE__ly_img_android = 2131951618;

    /**
     * Plain constants like this one are constant expressions: Java copies the value into every
     * class that reads it when that class is compiled. A changed value here therefore reaches a
     * reader only once that reader is compiled again.
     */
    public static final int app_name = 2131951931;
    public static final int imgly_no_gallery_found = 2131952890;
    public static final int imgly_pesdk_license_path = 2131952891;
    public static final int imgly_pesdk_module_package = 2131952892;
    public static final int imgly_unknown_source_from_gallery = 2131952973;
    public static final int imgly_vesdk_license_path = 2131952974;

    public static final int PACKAGE__ly_img_android_pesdk_backend_focus = 2131951633;

    public static final int PACKAGE__ly_img_android_pesdk_ui = 2131951642;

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
    public static final int pesdk_frame_title_name = 2131954146;
    public static final int pesdk_overlay_title_name = 2131954166;
    public static final int pesdk_sticker_title_name = 2131954181;
    public static final int pesdk_textDesign_title_name = 2131954207;
    public static final int pesdk_text_title_name = 2131954223;
    public static final int pesdk_transform_title_name = 2131954230;
    public static final int status_bar_notification_info_overflow = 2131954966;

    public static final int PACKAGE__ly_img_android_pesdk_ui_focus = 2131951647;

    /**
     * These are blank finals. Their values come from the static block rather than the declaration,
     * so they are not constant expressions: readers fetch them at run time, and they cannot serve
     * as case labels in a switch.
     */
    public static final int pesdk_focus_button_gaussian;
    public static final int pesdk_focus_button_linear;
    public static final int pesdk_focus_button_mirrored;
    public static final int pesdk_focus_button_radial;
    public static final int pesdk_focus_title_disabled;
    public static final int pesdk_focus_title_name;

    /**
     * This field is declared with its value, so unlike the focus fields above it is a constant
     * expression.
     */
    public static final int vesdk_video_trim_title_name = 2131955258;

    static
    {
        // The static block runs once, when the class is initialized, and Java requires each blank
        // final to be assigned exactly once here before any read. These six values fall between
        // pesdk_filter_title_name and pesdk_frame_title_name.
        pesdk_focus_button_gaussian = 2131954131;
        pesdk_focus_button_linear = 2131954132;
        pesdk_focus_button_mirrored = 2131954133;
        pesdk_focus_button_radial = 2131954134;
        pesdk_focus_title_disabled = 2131954135;
        pesdk_focus_title_name = 2131954136;
    }
}
