/*
 * Holds int identifiers as static final fields, one per name, in a class with no instance fields
 * and no methods. OverlayAssetConfig reads six of them to choose the image for each default
 * overlay asset. Most fields are set in their declarations, but thirteen are blank finals set in
 * the static block at the end, so other classes read their values only at run time, once the class
 * is initialized. Values rise strictly in declaration order, so no two fields share a value.
 */
package ly.img.android.pesdk.overlay.defaults;

/**
 * Declares no constructor, so Java supplies a public no-argument one, but an instance carries
 * nothing. Every field is static and is read through the class name, as in
 * DrawableIds.imgly_overlay_golden.
 */
public final class DrawableIds {
    /**
     * A final int initialized with a constant expression is a constant variable in Java, so a
     * class that uses it takes the value when that class is compiled. If a number here changes,
     * such classes keep the old value until they are compiled again.
     */
    public final static int imgly_blend_mode_background_bottom = 2131231819;
    public final static int imgly_blend_mode_background_top = 2131231820;
    public final static int imgly_broken_or_missing_file = 2131231821;
    public final static int imgly_button = 2131231822;
    public final static int imgly_button_click_overlay = 2131231823;
    public final static int imgly_button_disabled = 2131231824;
    public final static int imgly_button_normal = 2131231825;
    public final static int imgly_button_pressed = 2131231826;
    public final static int imgly_dct_table_lut = 2131231827;
    /**
     * Values skip from 2131231827 to 2131231831 here. The blank final on the next line gets
     * 2131231832 in the static block, so the strictly rising order holds across both kinds of
     * field.
     */
    public final static int imgly_dialog_background = 2131231831;
    /**
     * Blank final with no initializer, so it is not a constant variable and the static block must
     * assign it exactly once or the class does not compile. Other classes read its current value
     * at run time, and the first such read initializes DrawableIds.
     */
    public final static int imgly_filter_preview_photo;
    public final static int imgly_headless_processing_icon = 2131231869;
    public final static int imgly_icon_add = 2131231870;
    public final static int imgly_icon_back = 2131231871;
    public final static int imgly_icon_backward = 2131231872;
    public final static int imgly_icon_cancel = 2131231873;
    public final static int imgly_icon_color_picker = 2131231874;
    public final static int imgly_icon_color_selected = 2131231875;
    public final static int imgly_icon_confirm = 2131231876;
    public final static int imgly_icon_default_color_bg = 2131231878;
    public final static int imgly_icon_default_color_fill = 2131231879;
    public final static int imgly_icon_delete = 2131231880;
    public final static int imgly_icon_download = 2131231881;
    public final static int imgly_icon_edit = 2131231882;
    public final static int imgly_icon_forward = 2131231886;
    public final static int imgly_icon_go_back = 2131231887;
    public final static int imgly_icon_horizontal_flip = 2131231888;
    public final static int imgly_icon_item_options = 2131231890;
    /**
     * The plain, _active and _normal names form a group on three consecutive values, here
     * 2131231900, 2131231901 and 2131231902. The same pattern recurs for the flip, magic, opacity,
     * rotate and shuffle names.
     */
    public final static int imgly_icon_option_align_resize = 2131231900;
    public final static int imgly_icon_option_align_resize_active = 2131231901;
    public final static int imgly_icon_option_align_resize_normal = 2131231902;
    public final static int imgly_icon_option_bring_to_front = 2131231912;
    public final static int imgly_icon_option_color_pipette = 2131231916;
    public final static int imgly_icon_option_flip_horizontal = 2131231923;
    public final static int imgly_icon_option_flip_horizontal_active = 2131231924;
    public final static int imgly_icon_option_flip_horizontal_normal = 2131231925;
    public final static int imgly_icon_option_flip_vertical = 2131231926;
    public final static int imgly_icon_option_flip_vertical_active = 2131231927;
    public final static int imgly_icon_option_flip_vertical_normal = 2131231928;
    public final static int imgly_icon_option_magic = 2131231956;
    public final static int imgly_icon_option_magic_active = 2131231957;
    public final static int imgly_icon_option_magic_normal = 2131231958;
    public final static int imgly_icon_option_opacity = 2131231959;
    public final static int imgly_icon_option_opacity_active = 2131231960;
    public final static int imgly_icon_option_opacity_normal = 2131231961;
    public final static int imgly_icon_option_overlay_none = 2131231962;
    public final static int imgly_icon_option_rotate_left = 2131231963;
    public final static int imgly_icon_option_rotate_left_active = 2131231964;
    public final static int imgly_icon_option_rotate_left_normal = 2131231965;
    public final static int imgly_icon_option_rotate_right = 2131231966;
    public final static int imgly_icon_option_rotate_right_active = 2131231967;
    public final static int imgly_icon_option_rotate_right_normal = 2131231968;
    /**
     * Each _bg name is followed by its _fill name on the next value, as 2131231972 and 2131231973
     * here. The same holds for the sticker, text and default color pairs.
     */
    public final static int imgly_icon_option_selected_brush_color_bg = 2131231972;
    public final static int imgly_icon_option_selected_brush_color_fill = 2131231973;
    public final static int imgly_icon_option_sticker_color_bg = 2131231983;
    public final static int imgly_icon_option_sticker_color_fill = 2131231984;
    public final static int imgly_icon_option_text_background_color_bg = 2131231994;
    public final static int imgly_icon_option_text_background_color_fill = 2131231995;
    public final static int imgly_icon_option_text_color_bg = 2131231996;
    public final static int imgly_icon_option_text_color_fill = 2131231997;
    public final static int imgly_icon_option_undo = 2131232000;
    public final static int imgly_icon_photoroll = 2131232004;
    public final static int imgly_icon_redo = 2131232005;
    /**
     * The plain, _disabled and _enabled names take three consecutive values, as 2131232005 to
     * 2131232007 for redo. to_front and undo follow the same layout.
     */
    public final static int imgly_icon_redo_disabled = 2131232006;
    public final static int imgly_icon_redo_enabled = 2131232007;
    public final static int imgly_icon_replace = 2131232008;
    public final static int imgly_icon_reset = 2131232009;
    public final static int imgly_icon_save = 2131232011;
    public final static int imgly_icon_save_compat = 2131232012;
    public final static int imgly_icon_shuffle_light = 2131232015;
    public final static int imgly_icon_shuffle_light_active = 2131232016;
    public final static int imgly_icon_shuffle_light_normal = 2131232017;
    public final static int imgly_icon_straighten = 2131232019;
    public final static int imgly_icon_to_front = 2131232040;
    public final static int imgly_icon_to_front_disabled = 2131232041;
    public final static int imgly_icon_to_front_enabled = 2131232042;
    public final static int imgly_icon_tool_adjust = 2131232043;
    public final static int imgly_icon_tool_brush = 2131232044;
    public final static int imgly_icon_tool_filters = 2131232045;
    public final static int imgly_icon_tool_focus = 2131232046;
    public final static int imgly_icon_tool_frame = 2131232047;
    public final static int imgly_icon_tool_overlay = 2131232048;
    public final static int imgly_icon_tool_sticker = 2131232049;
    public final static int imgly_icon_tool_text = 2131232050;
    public final static int imgly_icon_tool_text_design = 2131232051;
    public final static int imgly_icon_tool_transform = 2131232052;
    public final static int imgly_icon_tool_trim = 2131232053;
    public final static int imgly_icon_undo = 2131232054;
    public final static int imgly_icon_undo_disabled = 2131232055;
    public final static int imgly_icon_undo_enabled = 2131232056;
    public final static int imgly_icon_vertical_flip = 2131232057;
    public final static int imgly_icon_wait = 2131232058;
    public final static int imgly_item_border = 2131232059;
    public final static int imgly_item_color_overlay = 2131232060;
    public final static int imgly_item_folder_overlay = 2131232061;
    public final static int imgly_item_folder_overlay_active = 2131232062;
    public final static int imgly_item_folder_overlay_normal = 2131232063;
    public final static int imgly_item_select = 2131232064;
    public final static int imgly_item_selected_overlay_dark = 2131232067;
    public final static int imgly_item_selected_overlay_dark_active = 2131232068;
    public final static int imgly_item_selected_overlay_dark_normal = 2131232069;
    public final static int imgly_layer_element_color_pipette = 2131232071;
    public final static int imgly_layer_element_color_pipette_mask = 2131232072;
    public final static int imgly_list_item_label_background = 2131232073;
    public final static int imgly_list_thumb = 2131232074;
    public final static int imgly_list_thumb_handle = 2131232075;
    public final static int imgly_list_thumb_normal = 2131232076;
    public final static int imgly_list_thumb_pressed = 2131232077;
    /**
     * Twelve blank finals in six pairs, each base name followed by its _thumb name on the next
     * value, as 2131232139 and 2131232140 for golden. Only the six base names are passed to
     * OverlayAsset in OverlayAssetConfig, so the _thumb fields are not read there.
     */
    public final static int imgly_overlay_golden;
    public final static int imgly_overlay_golden_thumb;
    public final static int imgly_overlay_lightleak1;
    public final static int imgly_overlay_lightleak1_thumb;
    public final static int imgly_overlay_mosaic;
    public final static int imgly_overlay_mosaic_thumb;
    public final static int imgly_overlay_paper;
    public final static int imgly_overlay_paper_thumb;
    public final static int imgly_overlay_rain;
    public final static int imgly_overlay_rain_thumb;
    public final static int imgly_overlay_vintage;
    public final static int imgly_overlay_vintage_thumb;
    /**
     * The slider values start at 2131232151, straight after imgly_overlay_vintage_thumb at
     * 2131232150, so the rising order continues past the statically assigned block.
     */
    public final static int imgly_slider_background = 2131232151;
    public final static int imgly_slider_progress = 2131232152;
    public final static int imgly_slider_thumb = 2131232153;
    public final static int imgly_slider_thumb_disabled = 2131232154;
    public final static int imgly_slider_thumb_normal = 2131232155;
    public final static int imgly_slider_thumb_pressed = 2131232156;
    public final static int imgly_transparent_identity = 2131232298;
    public final static int imgly_transparent_identity_alpha_slider = 2131232299;
    public final static int imgly_transparent_identity_color_item = 2131232300;
    public final static int imgly_transparent_identity_image_bg = 2131232301;
    public final static int notification_action_background = 2131232400;
    public final static int notification_bg = 2131232401;
    public final static int notification_bg_low = 2131232402;
    public final static int notification_bg_low_normal = 2131232403;
    public final static int notification_bg_low_pressed = 2131232404;
    public final static int notification_bg_normal = 2131232405;
    public final static int notification_bg_normal_pressed = 2131232406;
    public final static int notification_icon_background = 2131232407;
    public final static int notification_template_icon_bg = 2131232408;
    public final static int notification_template_icon_low_bg = 2131232409;
    public final static int notification_tile_bg = 2131232410;
    /**
     * Highest value in the class, 2131232412. The value 2131232411, between this and
     * notification_tile_bg, is held by no field of this class.
     */
    public final static int notify_panel_notification_icon_bg = 2131232412;

    static {
        // The JVM runs this block once, when DrawableIds is initialized on first access to one of
        // its blank finals, so those reads see the values below and not the default zero. No
        // assignment reads another field, so their order here has no effect.
        imgly_filter_preview_photo = 2131231832;
        // These six base values are the ones OverlayAssetConfig passes into its OverlayAsset
        // entries. Each is followed by its _thumb value, one higher.
        imgly_overlay_golden = 2131232139;
        imgly_overlay_golden_thumb = 2131232140;
        imgly_overlay_lightleak1 = 2131232141;
        imgly_overlay_lightleak1_thumb = 2131232142;
        imgly_overlay_mosaic = 2131232143;
        imgly_overlay_mosaic_thumb = 2131232144;
        imgly_overlay_paper = 2131232145;
        imgly_overlay_paper_thumb = 2131232146;
        imgly_overlay_rain = 2131232147;
        imgly_overlay_rain_thumb = 2131232148;
        imgly_overlay_vintage = 2131232149;
        imgly_overlay_vintage_thumb = 2131232150;
    }
}
