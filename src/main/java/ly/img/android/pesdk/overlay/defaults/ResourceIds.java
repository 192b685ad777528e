/*
 * Holds int identifiers as static final fields, one per name, with no instance state and no
 * methods; OverlayAssetConfig reads none of them. All but one are set in their declarations, so
 * they are constant variables fixed into any class that uses them when that class is compiled.
 * pesdk_overlay_asset_none is a blank final set in the static block and read at run time. Values
 * rise strictly in declaration order, so no two fields share a value.
 */
package ly.img.android.pesdk.overlay.defaults;

/**
 * Declares no constructor, so Java supplies a public no-argument one that makes an empty instance.
 * Every field is reached through the class name.
 */
public final class ResourceIds {
    /**
     * The five PACKAGE__ fields hold the lowest values, 2131951618 to 2131951649, with gaps
     * between them.
     */
    public final static int PACKAGE__ly_img_android = 2131951618;
    public final static int PACKAGE__ly_img_android_pesdk_assets_overlay_basic = 2131951625;
    public final static int PACKAGE__ly_img_android_pesdk_backend_overlay = 2131951635;
    public final static int PACKAGE__ly_img_android_pesdk_ui = 2131951642;
    public final static int PACKAGE__ly_img_android_pesdk_ui_overlay = 2131951649;
    public final static int app_name = 2131951931;
    public final static int imgly_no_gallery_found = 2131952890;
    public final static int imgly_pesdk_license_path = 2131952891;
    public final static int imgly_pesdk_module_package = 2131952892;
    public final static int imgly_unknown_source_from_gallery = 2131952973;
    public final static int imgly_vesdk_license_path = 2131952974;
    public final static int pesdk_adjustments_title_name = 2131954001;
    public final static int pesdk_brush_title_name = 2131954009;
    public final static int pesdk_common_button_flipH = 2131954015;
    public final static int pesdk_common_button_flipV = 2131954016;
    public final static int pesdk_common_button_redo = 2131954017;
    public final static int pesdk_common_button_undo = 2131954018;
    /**
     * The color title fields run in alphabetical order of name over consecutive values, from
     * 2131954019 for aquamarinColor to 2131954036 for yellowColor.
     */
    public final static int pesdk_common_title_aquamarinColor = 2131954019;
    public final static int pesdk_common_title_blackColor = 2131954020;
    public final static int pesdk_common_title_blueColor = 2131954021;
    public final static int pesdk_common_title_colorPicker = 2131954022;
    public final static int pesdk_common_title_goldColor = 2131954023;
    public final static int pesdk_common_title_grayColor = 2131954024;
    public final static int pesdk_common_title_greenColor = 2131954025;
    public final static int pesdk_common_title_lightBlueColor = 2131954026;
    public final static int pesdk_common_title_oliveColor = 2131954027;
    public final static int pesdk_common_title_orangeColor = 2131954028;
    public final static int pesdk_common_title_orchidColor = 2131954029;
    public final static int pesdk_common_title_pinkColor = 2131954030;
    public final static int pesdk_common_title_pipettableColor = 2131954031;
    public final static int pesdk_common_title_purpleColor = 2131954032;
    public final static int pesdk_common_title_redColor = 2131954033;
    public final static int pesdk_common_title_transparentColor = 2131954034;
    public final static int pesdk_common_title_whiteColor = 2131954035;
    public final static int pesdk_common_title_yellowColor = 2131954036;
    public final static int pesdk_editor_accept = 2131954037;
    public final static int pesdk_editor_button_closeEditorAlertCancelation = 2131954038;
    public final static int pesdk_editor_button_closeEditorAlertConfirmation = 2131954039;
    public final static int pesdk_editor_button_somethingWentWrongCloseEditor = 2131954040;
    public final static int pesdk_editor_cancel = 2131954041;
    public final static int pesdk_editor_save = 2131954042;
    public final static int pesdk_editor_text_closeEditorAlert = 2131954043;
    public final static int pesdk_editor_text_exportProgress = 2131954044;
    public final static int pesdk_editor_text_exportProgressUnknown = 2131954045;
    public final static int pesdk_editor_text_somethingWentWrongAlert = 2131954046;
    public final static int pesdk_editor_title_closeEditorAlert = 2131954047;
    public final static int pesdk_editor_title_mainMenu = 2131954048;
    public final static int pesdk_editor_title_name = 2131954049;
    public final static int pesdk_editor_title_somethingWentWrongAlert = 2131954050;
    public final static int pesdk_filter_title_name = 2131954130;
    public final static int pesdk_focus_title_name = 2131954136;
    public final static int pesdk_frame_title_name = 2131954146;
    /**
     * The suffixes golden, lightleak1, mosaic, paper, rain and vintage match the names that
     * OverlayAssetConfig registers. These seven asset fields take consecutive values 2131954149 to
     * 2131954155, with 2131954152 supplied by the static block.
     */
    public final static int pesdk_overlay_asset_golden = 2131954149;
    public final static int pesdk_overlay_asset_lightleak1 = 2131954150;
    public final static int pesdk_overlay_asset_mosaic = 2131954151;
    /**
     * Blank final, so it is not a constant variable and the static block must assign it exactly
     * once. Other classes read it at run time, and the first such access initializes ResourceIds.
     */
    public final static int pesdk_overlay_asset_none;
    public final static int pesdk_overlay_asset_paper = 2131954153;
    public final static int pesdk_overlay_asset_rain = 2131954154;
    public final static int pesdk_overlay_asset_vintage = 2131954155;
    /**
     * Nine blend mode button fields in alphabetical order on consecutive values, 2131954156 to
     * 2131954164. OverlayAssetConfig takes its modes LIGHTEN, SCREEN, OVERLAY and MULTIPLY from
     * BlendMode, not from these ints.
     */
    public final static int pesdk_overlay_button_blendModeColorBurn = 2131954156;
    public final static int pesdk_overlay_button_blendModeDarken = 2131954157;
    public final static int pesdk_overlay_button_blendModeHardLight = 2131954158;
    public final static int pesdk_overlay_button_blendModeLighten = 2131954159;
    public final static int pesdk_overlay_button_blendModeMultiply = 2131954160;
    public final static int pesdk_overlay_button_blendModeNormal = 2131954161;
    public final static int pesdk_overlay_button_blendModeOverlay = 2131954162;
    public final static int pesdk_overlay_button_blendModeScreen = 2131954163;
    public final static int pesdk_overlay_button_blendModeSoftLight = 2131954164;
    public final static int pesdk_overlay_text_intensityValue = 2131954165;
    public final static int pesdk_overlay_title_name = 2131954166;
    public final static int pesdk_sticker_title_name = 2131954181;
    public final static int pesdk_textDesign_title_name = 2131954207;
    public final static int pesdk_text_title_name = 2131954223;
    public final static int pesdk_transform_title_name = 2131954230;
    public final static int status_bar_notification_info_overflow = 2131954966;
    /**
     * Highest value in the class, 2131955258, and last in the rising order.
     */
    public final static int vesdk_video_trim_title_name = 2131955258;

    static {
        // Runs once when ResourceIds is initialized, so reads of pesdk_overlay_asset_none from
        // other classes see 2131954152 rather than zero. The value falls between the mosaic and
        // paper values, 2131954151 and 2131954153.
        pesdk_overlay_asset_none = 2131954152;
    }
}
