/*
 * Gives each drawable resource name used by the frames module a fixed int identifier, held in
 * public static final fields that callers read directly; no method computes anything. Values rise
 * as the names sort, so the fields appear in ascending numeric order. Most fields are compile-time
 * constants that the Java compiler copies into any class that reads them, so a changed value
 * reaches those callers only after they are recompiled. The 36 frame-piece fields and
 * imgly_icon_option_frame_none are instead blank finals set by the static initializer, so each
 * read of them goes through this class at run time and first triggers that initializer.
 */
package ly.img.android.pesdk.frames.patterned;

/**
 * Only static fields are declared, so the class acts as a namespace: each field holds one
 * identifier, and no field's value depends on another.
 */
public final class DrawableResources {
  /**
   * Fields initialized inline like this one are constant variables in the Java sense, so they may
   * serve as switch case labels or annotation element values, which the fields set in the static
   * initializer cannot. Neighbouring names get neighbouring numbers here: 2131231821, then
   * 2131231822 and 2131231823 for the two button entries that follow.
   */
  public static final int imgly_broken_or_missing_file = 2131231821;

  public static final int imgly_button = 2131231822;

  public static final int imgly_button_click_overlay = 2131231823;

  public static final int imgly_button_disabled = 2131231824;

  public static final int imgly_button_normal = 2131231825;

  public static final int imgly_button_pressed = 2131231826;

  /**
   * The step to the next field is not always one: imgly_dct_table_lut is 2131231827 while
   * imgly_dialog_background is 2131231831, a difference of four, so an identifier cannot be
   * derived by adding an offset to a neighbour.
   */
  public static final int imgly_dct_table_lut = 2131231827;

  public static final int imgly_dialog_background = 2131231831;

  public static final int imgly_filter_preview_photo = 2131231832;

  /**
   * From here to imgly_frame_wood_passepartout_top_right, every field is declared without a value,
   * and Java requires each such static blank final to be assigned exactly once in a static
   * initializer or compilation fails. Each frame style has nine pieces in the same sorted order,
   * bottom through top_right, so the art decor pieces take 2131231833 through 2131231841.
   */
  public static final int imgly_frame_art_decor_bottom;

  public static final int imgly_frame_art_decor_bottom_left;

  public static final int imgly_frame_art_decor_bottom_right;

  public static final int imgly_frame_art_decor_left;

  public static final int imgly_frame_art_decor_right;

  /**
   * The thumb entry sorts between right and top, so it sits in the middle of its style's run
   * rather than at either end, at 2131231838 for art decor.
   */
  public static final int imgly_frame_art_decor_thumb;

  public static final int imgly_frame_art_decor_top;

  public static final int imgly_frame_art_decor_top_left;

  public static final int imgly_frame_art_decor_top_right;

  /**
   * Each style's run starts nine above the previous one: art decor begins at 2131231833, black
   * passepartout at 2131231842, dia at 2131231851 and wood passepartout at 2131231860.
   */
  public static final int imgly_frame_black_passepartout_bottom;

  public static final int imgly_frame_black_passepartout_bottom_left;

  public static final int imgly_frame_black_passepartout_bottom_right;

  public static final int imgly_frame_black_passepartout_left;

  public static final int imgly_frame_black_passepartout_right;

  public static final int imgly_frame_black_passepartout_thumb;

  public static final int imgly_frame_black_passepartout_top;

  public static final int imgly_frame_black_passepartout_top_left;

  public static final int imgly_frame_black_passepartout_top_right;

  public static final int imgly_frame_dia_bottom;

  public static final int imgly_frame_dia_bottom_left;

  public static final int imgly_frame_dia_bottom_right;

  public static final int imgly_frame_dia_left;

  public static final int imgly_frame_dia_right;

  public static final int imgly_frame_dia_thumb;

  public static final int imgly_frame_dia_top;

  public static final int imgly_frame_dia_top_left;

  public static final int imgly_frame_dia_top_right;

  public static final int imgly_frame_wood_passepartout_bottom;

  public static final int imgly_frame_wood_passepartout_bottom_left;

  public static final int imgly_frame_wood_passepartout_bottom_right;

  public static final int imgly_frame_wood_passepartout_left;

  public static final int imgly_frame_wood_passepartout_right;

  public static final int imgly_frame_wood_passepartout_thumb;

  public static final int imgly_frame_wood_passepartout_top;

  public static final int imgly_frame_wood_passepartout_top_left;

  /**
   * This last frame piece is 2131231868 and imgly_headless_processing_icon below is 2131231869, so
   * the 36 frame values form one unbroken run from 2131231833 to 2131231868. That run lies between
   * imgly_filter_preview_photo at 2131231832 and that icon.
   */
  public static final int imgly_frame_wood_passepartout_top_right;

  public static final int imgly_headless_processing_icon = 2131231869;

  public static final int imgly_icon_add = 2131231870;

  public static final int imgly_icon_back = 2131231871;

  public static final int imgly_icon_backward = 2131231872;

  public static final int imgly_icon_cancel = 2131231873;

  public static final int imgly_icon_color_picker = 2131231874;

  public static final int imgly_icon_color_selected = 2131231875;

  public static final int imgly_icon_confirm = 2131231876;

  public static final int imgly_icon_default_color_bg = 2131231878;

  public static final int imgly_icon_default_color_fill = 2131231879;

  public static final int imgly_icon_delete = 2131231880;

  public static final int imgly_icon_download = 2131231881;

  public static final int imgly_icon_edit = 2131231882;

  public static final int imgly_icon_forward = 2131231886;

  public static final int imgly_icon_go_back = 2131231887;

  public static final int imgly_icon_horizontal_flip = 2131231888;

  public static final int imgly_icon_item_options = 2131231890;

  /**
   * Option icons with state variants come in triples: the plain name is followed by _active and
   * _normal at the next two values, for example 2131231900, 2131231901 and 2131231902 here.
   */
  public static final int imgly_icon_option_align_resize = 2131231900;

  public static final int imgly_icon_option_align_resize_active = 2131231901;

  public static final int imgly_icon_option_align_resize_normal = 2131231902;

  public static final int imgly_icon_option_bring_to_front = 2131231912;

  public static final int imgly_icon_option_color_pipette = 2131231916;

  public static final int imgly_icon_option_flip_horizontal = 2131231923;

  public static final int imgly_icon_option_flip_horizontal_active = 2131231924;

  public static final int imgly_icon_option_flip_horizontal_normal = 2131231925;

  public static final int imgly_icon_option_flip_vertical = 2131231926;

  public static final int imgly_icon_option_flip_vertical_active = 2131231927;

  public static final int imgly_icon_option_flip_vertical_normal = 2131231928;

  /**
   * Its _active and _normal siblings are inline constants at 2131231945 and 2131231946, but this
   * field is a blank final set to 2131231944 in the static initializer, so of the three only this
   * one is not a constant variable.
   */
  public static final int imgly_icon_option_frame_none;

  public static final int imgly_icon_option_frame_none_active = 2131231945;

  public static final int imgly_icon_option_frame_none_normal = 2131231946;

  public static final int imgly_icon_option_magic = 2131231956;

  public static final int imgly_icon_option_magic_active = 2131231957;

  public static final int imgly_icon_option_magic_normal = 2131231958;

  public static final int imgly_icon_option_opacity = 2131231959;

  public static final int imgly_icon_option_opacity_active = 2131231960;

  public static final int imgly_icon_option_opacity_normal = 2131231961;

  public static final int imgly_icon_option_rotate_left = 2131231963;

  public static final int imgly_icon_option_rotate_left_active = 2131231964;

  public static final int imgly_icon_option_rotate_left_normal = 2131231965;

  public static final int imgly_icon_option_rotate_right = 2131231966;

  public static final int imgly_icon_option_rotate_right_active = 2131231967;

  public static final int imgly_icon_option_rotate_right_normal = 2131231968;

  public static final int imgly_icon_option_selected_brush_color_bg = 2131231972;

  public static final int imgly_icon_option_selected_brush_color_fill = 2131231973;

  public static final int imgly_icon_option_sticker_color_bg = 2131231983;

  public static final int imgly_icon_option_sticker_color_fill = 2131231984;

  public static final int imgly_icon_option_text_background_color_bg = 2131231994;

  public static final int imgly_icon_option_text_background_color_fill = 2131231995;

  public static final int imgly_icon_option_text_color_bg = 2131231996;

  public static final int imgly_icon_option_text_color_fill = 2131231997;

  public static final int imgly_icon_option_undo = 2131232000;

  public static final int imgly_icon_photoroll = 2131232004;

  /**
   * The redo icon and its states follow the same pattern with other suffixes: 2131232005 for the
   * plain entry, then _disabled at 2131232006 and _enabled at 2131232007, matching the sort order
   * of those suffixes. The undo icons at 2131232054 to 2131232056 do the same.
   */
  public static final int imgly_icon_redo = 2131232005;

  public static final int imgly_icon_redo_disabled = 2131232006;

  public static final int imgly_icon_redo_enabled = 2131232007;

  public static final int imgly_icon_replace = 2131232008;

  public static final int imgly_icon_reset = 2131232009;

  public static final int imgly_icon_save = 2131232011;

  public static final int imgly_icon_save_compat = 2131232012;

  public static final int imgly_icon_straighten = 2131232019;

  public static final int imgly_icon_to_front = 2131232040;

  public static final int imgly_icon_to_front_disabled = 2131232041;

  public static final int imgly_icon_to_front_enabled = 2131232042;

  public static final int imgly_icon_tool_adjust = 2131232043;

  public static final int imgly_icon_tool_brush = 2131232044;

  public static final int imgly_icon_tool_filters = 2131232045;

  public static final int imgly_icon_tool_focus = 2131232046;

  public static final int imgly_icon_tool_frame = 2131232047;

  public static final int imgly_icon_tool_overlay = 2131232048;

  public static final int imgly_icon_tool_sticker = 2131232049;

  public static final int imgly_icon_tool_text = 2131232050;

  public static final int imgly_icon_tool_text_design = 2131232051;

  public static final int imgly_icon_tool_transform = 2131232052;

  public static final int imgly_icon_tool_trim = 2131232053;

  public static final int imgly_icon_undo = 2131232054;

  public static final int imgly_icon_undo_disabled = 2131232055;

  public static final int imgly_icon_undo_enabled = 2131232056;

  public static final int imgly_icon_vertical_flip = 2131232057;

  public static final int imgly_icon_wait = 2131232058;

  public static final int imgly_item_border = 2131232059;

  public static final int imgly_item_color_overlay = 2131232060;

  public static final int imgly_item_folder_overlay = 2131232061;

  public static final int imgly_item_folder_overlay_active = 2131232062;

  public static final int imgly_item_folder_overlay_normal = 2131232063;

  public static final int imgly_item_select = 2131232064;

  public static final int imgly_layer_element_color_pipette = 2131232071;

  public static final int imgly_layer_element_color_pipette_mask = 2131232072;

  public static final int imgly_list_item_label_background = 2131232073;

  public static final int imgly_list_thumb = 2131232074;

  public static final int imgly_list_thumb_handle = 2131232075;

  public static final int imgly_list_thumb_normal = 2131232076;

  public static final int imgly_list_thumb_pressed = 2131232077;

  public static final int imgly_slider_background = 2131232151;

  public static final int imgly_slider_progress = 2131232152;

  public static final int imgly_slider_thumb = 2131232153;

  public static final int imgly_slider_thumb_disabled = 2131232154;

  public static final int imgly_slider_thumb_normal = 2131232155;

  public static final int imgly_slider_thumb_pressed = 2131232156;

  public static final int imgly_transparent_identity = 2131232298;

  public static final int imgly_transparent_identity_alpha_slider = 2131232299;

  public static final int imgly_transparent_identity_color_item = 2131232300;

  public static final int imgly_transparent_identity_image_bg = 2131232301;

  /**
   * Names without the imgly_ prefix sort after it, so the notification entries hold the largest
   * values, starting at 2131232400; notify_panel_notification_icon_bg at 2131232412 is two above
   * the preceding 2131232410.
   */
  public static final int notification_action_background = 2131232400;

  public static final int notification_bg = 2131232401;

  public static final int notification_bg_low = 2131232402;

  public static final int notification_bg_low_normal = 2131232403;

  public static final int notification_bg_low_pressed = 2131232404;

  public static final int notification_bg_normal = 2131232405;

  public static final int notification_bg_normal_pressed = 2131232406;

  public static final int notification_icon_background = 2131232407;

  public static final int notification_template_icon_bg = 2131232408;

  public static final int notification_template_icon_low_bg = 2131232409;

  public static final int notification_tile_bg = 2131232410;

  public static final int notify_panel_notification_icon_bg = 2131232412;

  static {
    // The static initializer runs once, when the class is first initialized, and assigns in
    // textual order. Since no assignment here reads another field, reordering these lines would
    // not change any resulting value.
    imgly_frame_art_decor_bottom = 2131231833;
    imgly_frame_art_decor_bottom_left = 2131231834;
    imgly_frame_art_decor_bottom_right = 2131231835;
    imgly_frame_art_decor_left = 2131231836;
    imgly_frame_art_decor_right = 2131231837;
    imgly_frame_art_decor_thumb = 2131231838;
    imgly_frame_art_decor_top = 2131231839;
    imgly_frame_art_decor_top_left = 2131231840;
    imgly_frame_art_decor_top_right = 2131231841;
    imgly_frame_black_passepartout_bottom = 2131231842;
    imgly_frame_black_passepartout_bottom_left = 2131231843;
    imgly_frame_black_passepartout_bottom_right = 2131231844;
    imgly_frame_black_passepartout_left = 2131231845;
    imgly_frame_black_passepartout_right = 2131231846;
    imgly_frame_black_passepartout_thumb = 2131231847;
    imgly_frame_black_passepartout_top = 2131231848;
    imgly_frame_black_passepartout_top_left = 2131231849;
    imgly_frame_black_passepartout_top_right = 2131231850;
    imgly_frame_dia_bottom = 2131231851;
    imgly_frame_dia_bottom_left = 2131231852;
    imgly_frame_dia_bottom_right = 2131231853;
    imgly_frame_dia_left = 2131231854;
    imgly_frame_dia_right = 2131231855;
    imgly_frame_dia_thumb = 2131231856;
    imgly_frame_dia_top = 2131231857;
    imgly_frame_dia_top_left = 2131231858;
    imgly_frame_dia_top_right = 2131231859;
    imgly_frame_wood_passepartout_bottom = 2131231860;
    imgly_frame_wood_passepartout_bottom_left = 2131231861;
    imgly_frame_wood_passepartout_bottom_right = 2131231862;
    imgly_frame_wood_passepartout_left = 2131231863;
    imgly_frame_wood_passepartout_right = 2131231864;
    imgly_frame_wood_passepartout_thumb = 2131231865;
    imgly_frame_wood_passepartout_top = 2131231866;
    imgly_frame_wood_passepartout_top_left = 2131231867;
    imgly_frame_wood_passepartout_top_right = 2131231868;
    // This assignment stands apart from the frame run: 2131231944 sits just below the inline
    // 2131231945 of imgly_icon_option_frame_none_active, which fits the name order of the three
    // no-frame icons.
    imgly_icon_option_frame_none = 2131231944;
  }
}
