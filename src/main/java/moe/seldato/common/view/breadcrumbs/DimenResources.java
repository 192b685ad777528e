/*
 * Holds a fixed table of int id constants, one per named dimension, with no methods and no mutable
 * state; other code only reads these static fields. All but one field are compile-time constants,
 * so the compiler copies their values into any class that uses them. The exception is
 * dropdown_offset_y_fix_value, which is assigned in the static initializer at the end of the file
 * and so is read at run time once this class has been initialized. Declarations run in strictly
 * ascending value order, grouped by name prefix and sorted by name, which also means no two fields
 * share a value.
 */
package moe.seldato.common.view.breadcrumbs;

/**
 * Dimension resource ids used by the breadcrumbs library.
 */
public final class DimenResources {

    /**
     * Because this field and the others given a literal here are constant variables, their values
     * are compiled into any class that uses them, so changing a value here needs those classes to
     * be recompiled too. This block is consecutive, one value per name: it starts at 0x7f07000d
     * and ends at 0x7f07005a on abc_text_size_title_material_toolbar, 77 steps for 78 names.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f07000d;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f07000e;
    public static final int abc_action_bar_default_height_material = 0x7f07000f;
    public static final int abc_action_bar_default_padding_end_material = 0x7f070010;
    public static final int abc_action_bar_default_padding_start_material = 0x7f070011;
    public static final int abc_action_bar_elevation_material = 0x7f070012;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f070013;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f070014;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f070015;
    public static final int abc_action_bar_stacked_max_height = 0x7f070016;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f070017;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f070018;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f070019;
    public static final int abc_action_button_min_height_material = 0x7f07001a;
    public static final int abc_action_button_min_width_material = 0x7f07001b;
    public static final int abc_action_button_min_width_overflow_material = 0x7f07001c;
    public static final int abc_alert_dialog_button_bar_height = 0x7f07001d;
    public static final int abc_alert_dialog_button_dimen = 0x7f07001e;
    public static final int abc_button_inset_horizontal_material = 0x7f07001f;
    public static final int abc_button_inset_vertical_material = 0x7f070020;
    public static final int abc_button_padding_horizontal_material = 0x7f070021;
    public static final int abc_button_padding_vertical_material = 0x7f070022;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f070023;
    public static final int abc_config_prefDialogWidth = 0x7f070024;
    public static final int abc_control_corner_material = 0x7f070025;
    public static final int abc_control_inset_material = 0x7f070026;
    public static final int abc_control_padding_material = 0x7f070027;
    public static final int abc_dialog_corner_radius_material = 0x7f070028;
    public static final int abc_dialog_fixed_height_major = 0x7f070029;
    public static final int abc_dialog_fixed_height_minor = 0x7f07002a;
    public static final int abc_dialog_fixed_width_major = 0x7f07002b;
    public static final int abc_dialog_fixed_width_minor = 0x7f07002c;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f07002d;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f07002e;
    public static final int abc_dialog_min_width_major = 0x7f07002f;
    public static final int abc_dialog_min_width_minor = 0x7f070030;
    public static final int abc_dialog_padding_material = 0x7f070031;
    public static final int abc_dialog_padding_top_material = 0x7f070032;
    public static final int abc_dialog_title_divider_material = 0x7f070033;
    /**
     * The dark and light variants sort by suffix, so dark always gets the lower value here
     * (0x7f070034 before 0x7f070035), as it does again for the unprefixed alpha names further
     * down.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7f070034;
    public static final int abc_disabled_alpha_material_light = 0x7f070035;
    public static final int abc_dropdownitem_icon_width = 0x7f070036;
    public static final int abc_dropdownitem_text_padding_left = 0x7f070037;
    public static final int abc_dropdownitem_text_padding_right = 0x7f070038;
    public static final int abc_edit_text_inset_bottom_material = 0x7f070039;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f07003a;
    public static final int abc_edit_text_inset_top_material = 0x7f07003b;
    public static final int abc_floating_window_z = 0x7f07003c;
    public static final int abc_list_item_height_large_material = 0x7f07003d;
    public static final int abc_list_item_height_material = 0x7f07003e;
    public static final int abc_list_item_height_small_material = 0x7f07003f;
    public static final int abc_list_item_padding_horizontal_material = 0x7f070040;
    public static final int abc_panel_menu_list_width = 0x7f070041;
    public static final int abc_progress_bar_height_material = 0x7f070042;
    public static final int abc_search_view_preferred_height = 0x7f070043;
    public static final int abc_search_view_preferred_width = 0x7f070044;
    public static final int abc_seekbar_track_background_height_material = 0x7f070045;
    public static final int abc_seekbar_track_progress_height_material = 0x7f070046;
    public static final int abc_select_dialog_padding_start_material = 0x7f070047;
    public static final int abc_switch_padding = 0x7f070048;
    public static final int abc_text_size_body_1_material = 0x7f070049;
    public static final int abc_text_size_body_2_material = 0x7f07004a;
    public static final int abc_text_size_button_material = 0x7f07004b;
    public static final int abc_text_size_caption_material = 0x7f07004c;
    public static final int abc_text_size_display_1_material = 0x7f07004d;
    public static final int abc_text_size_display_2_material = 0x7f07004e;
    public static final int abc_text_size_display_3_material = 0x7f07004f;
    public static final int abc_text_size_display_4_material = 0x7f070050;
    public static final int abc_text_size_headline_material = 0x7f070051;
    public static final int abc_text_size_large_material = 0x7f070052;
    public static final int abc_text_size_medium_material = 0x7f070053;
    public static final int abc_text_size_menu_header_material = 0x7f070054;
    public static final int abc_text_size_menu_material = 0x7f070055;
    public static final int abc_text_size_small_material = 0x7f070056;
    public static final int abc_text_size_subhead_material = 0x7f070057;
    /**
     * A name that extends another sorts right after it, so subtitle_material_toolbar (0x7f070058)
     * precedes title_material (0x7f070059) and title_material_toolbar (0x7f07005a) follows it. New
     * names must keep both orders in step.
     */
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f070058;
    public static final int abc_text_size_title_material = 0x7f070059;
    public static final int abc_text_size_title_material_toolbar = 0x7f07005a;

    /**
     * The three cardview values run 0x7f070080 to 0x7f070082 with no step skipped, and all are
     * above the last abc value, so the ascending order across groups holds.
     */
    public static final int cardview_compat_inset_shadow = 0x7f070080;
    public static final int cardview_default_elevation = 0x7f070081;
    public static final int cardview_default_radius = 0x7f070082;

    /**
     * Seven compat values run consecutively from 0x7f0700c0 to 0x7f0700c6, one per name in name
     * order.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f0700c0;
    public static final int compat_button_inset_vertical_material = 0x7f0700c1;
    public static final int compat_button_padding_horizontal_material = 0x7f0700c2;
    public static final int compat_button_padding_vertical_material = 0x7f0700c3;
    public static final int compat_control_corner_material = 0x7f0700c4;
    public static final int compat_notification_large_icon_max_height = 0x7f0700c5;
    public static final int compat_notification_large_icon_max_width = 0x7f0700c6;
    /**
     * The design block starts at 0x7f0700e3 and rises through design_textinput_caption_translate_y
     * at 0x7f070111. It is not fully consecutive, so adjacent names can differ by more than one.
     */
    public static final int design_appbar_elevation = 0x7f0700e3;
    public static final int design_bottom_navigation_active_item_max_width = 0x7f0700e4;
    public static final int design_bottom_navigation_active_item_min_width = 0x7f0700e5;
    public static final int design_bottom_navigation_active_text_size = 0x7f0700e6;
    public static final int design_bottom_navigation_elevation = 0x7f0700e7;
    public static final int design_bottom_navigation_height = 0x7f0700e8;
    public static final int design_bottom_navigation_icon_size = 0x7f0700e9;
    public static final int design_bottom_navigation_item_max_width = 0x7f0700ea;
    public static final int design_bottom_navigation_item_min_width = 0x7f0700eb;
    /**
     * This value steps by two from the one before it (0x7f0700eb to 0x7f0700ed). Uniqueness comes
     * from the ascending order, not from adjacent values differing by exactly one.
     */
    public static final int design_bottom_navigation_margin = 0x7f0700ed;
    public static final int design_bottom_navigation_shadow_height = 0x7f0700ee;
    public static final int design_bottom_navigation_text_size = 0x7f0700ef;
    public static final int design_bottom_sheet_modal_elevation = 0x7f0700f1;
    public static final int design_bottom_sheet_peek_height_min = 0x7f0700f2;
    public static final int design_fab_border_width = 0x7f0700f3;
    public static final int design_fab_elevation = 0x7f0700f4;
    public static final int design_fab_image_size = 0x7f0700f5;
    public static final int design_fab_size_mini = 0x7f0700f6;
    public static final int design_fab_size_normal = 0x7f0700f7;
    public static final int design_fab_translation_z_hovered_focused = 0x7f0700f8;
    public static final int design_fab_translation_z_pressed = 0x7f0700f9;
    public static final int design_navigation_elevation = 0x7f0700fa;
    public static final int design_navigation_icon_padding = 0x7f0700fb;
    public static final int design_navigation_icon_size = 0x7f0700fc;
    public static final int design_navigation_item_horizontal_padding = 0x7f0700fd;
    public static final int design_navigation_item_icon_padding = 0x7f0700fe;
    public static final int design_navigation_max_width = 0x7f0700ff;
    public static final int design_navigation_padding_bottom = 0x7f070100;
    public static final int design_navigation_separator_vertical_padding = 0x7f070101;
    public static final int design_snackbar_action_inline_max_width = 0x7f070102;
    public static final int design_snackbar_action_text_color_alpha = 0x7f070103;
    public static final int design_snackbar_background_corner_radius = 0x7f070104;
    public static final int design_snackbar_elevation = 0x7f070105;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7f070106;
    public static final int design_snackbar_max_width = 0x7f070107;
    public static final int design_snackbar_min_width = 0x7f070108;
    public static final int design_snackbar_padding_horizontal = 0x7f070109;
    public static final int design_snackbar_padding_vertical = 0x7f07010a;
    /**
     * padding_vertical_2lines directly follows padding_vertical (0x7f07010a then 0x7f07010b)
     * because the longer name extends the shorter one. design_tab_text_size and its _2line variant
     * follow the same pattern.
     */
    public static final int design_snackbar_padding_vertical_2lines = 0x7f07010b;
    public static final int design_snackbar_text_size = 0x7f07010c;
    public static final int design_tab_max_width = 0x7f07010d;
    public static final int design_tab_scrollable_min_width = 0x7f07010e;
    public static final int design_tab_text_size = 0x7f07010f;
    public static final int design_tab_text_size_2line = 0x7f070110;
    public static final int design_textinput_caption_translate_y = 0x7f070111;
    /**
     * These unprefixed names start a new alphabetical run after the design block, at 0x7f070115
     * and 0x7f070116, still above the last design value 0x7f070111.
     */
    public static final int disabled_alpha_material_dark = 0x7f070115;
    public static final int disabled_alpha_material_light = 0x7f070116;
    /**
     * This is a blank final with no initializer here; Java requires it to be assigned exactly
     * once, which the static block does. Since it is not a constant variable, other classes read
     * it through this class rather than having its value compiled in, and it cannot be used as a
     * switch case label or an annotation element. Its assigned value, 0x7f070117, sits between its
     * neighbours 0x7f070116 and 0x7f070118, so the file's ascending order still holds.
     */
    public static final int dropdown_offset_y_fix_value;
    public static final int dropdown_start_padding_increase = 0x7f070118;
    /**
     * The three fastscroll values run consecutively from 0x7f070122 to 0x7f070124.
     */
    public static final int fastscroll_default_thickness = 0x7f070122;
    public static final int fastscroll_margin = 0x7f070123;
    public static final int fastscroll_minimum_range = 0x7f070124;
    /**
     * The highlight group (0x7f070158 to 0x7f07015a), the hint group (0x7f070165 to 0x7f070168)
     * and the item_touch_helper group (0x7f07016a to 0x7f07016c) are each consecutive inside and
     * ascend relative to each other.
     */
    public static final int highlight_alpha_material_colored = 0x7f070158;
    public static final int highlight_alpha_material_dark = 0x7f070159;
    public static final int highlight_alpha_material_light = 0x7f07015a;
    public static final int hint_alpha_material_dark = 0x7f070165;
    public static final int hint_alpha_material_light = 0x7f070166;
    /**
     * hint_pressed sorts after hint_alpha, so its dark and light values (0x7f070167, 0x7f070168)
     * follow those of hint_alpha (0x7f070165, 0x7f070166).
     */
    public static final int hint_pressed_alpha_material_dark = 0x7f070167;
    public static final int hint_pressed_alpha_material_light = 0x7f070168;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07016a;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f07016b;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f07016c;

    /**
     * The mtrl block runs from 0x7f0701b3 here up to mtrl_toolbar_default_height at 0x7f070263,
     * with sub-groups by component name in alphabetical order.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 0x7f0701b3;
    public static final int mtrl_alert_dialog_background_inset_end = 0x7f0701b4;
    public static final int mtrl_alert_dialog_background_inset_start = 0x7f0701b5;
    public static final int mtrl_alert_dialog_background_inset_top = 0x7f0701b6;
    public static final int mtrl_alert_dialog_picker_background_inset = 0x7f0701b7;
    /**
     * fabOffsetEndMode sorts before fab_bottom_margin because an uppercase letter has a lower
     * character code than an underscore, and the values agree, 0x7f0701c0 then 0x7f0701c1. Sorting
     * that ignores case would give a different order.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7f0701c0;
    public static final int mtrl_bottomappbar_fab_bottom_margin = 0x7f0701c1;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f0701c2;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f0701c3;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f0701c4;
    public static final int mtrl_bottomappbar_height = 0x7f0701c5;
    public static final int mtrl_btn_corner_radius = 0x7f0701c6;
    public static final int mtrl_btn_dialog_btn_min_width = 0x7f0701c7;
    public static final int mtrl_btn_disabled_elevation = 0x7f0701c8;
    public static final int mtrl_btn_disabled_z = 0x7f0701c9;
    public static final int mtrl_btn_elevation = 0x7f0701ca;
    public static final int mtrl_btn_focused_z = 0x7f0701cb;
    public static final int mtrl_btn_hovered_z = 0x7f0701cc;
    public static final int mtrl_btn_icon_btn_padding_left = 0x7f0701cd;
    public static final int mtrl_btn_icon_padding = 0x7f0701ce;
    public static final int mtrl_btn_inset = 0x7f0701cf;
    public static final int mtrl_btn_letter_spacing = 0x7f0701d0;
    public static final int mtrl_btn_padding_bottom = 0x7f0701d1;
    public static final int mtrl_btn_padding_left = 0x7f0701d2;
    public static final int mtrl_btn_padding_right = 0x7f0701d3;
    public static final int mtrl_btn_padding_top = 0x7f0701d4;
    public static final int mtrl_btn_pressed_z = 0x7f0701d5;
    /**
     * stroke_size comes two steps after pressed_z (0x7f0701d5 to 0x7f0701d7). The text_btn names
     * and text_size that follow sort after stroke_size and continue from 0x7f0701d8.
     */
    public static final int mtrl_btn_stroke_size = 0x7f0701d7;
    public static final int mtrl_btn_text_btn_icon_padding = 0x7f0701d8;
    public static final int mtrl_btn_text_btn_padding_left = 0x7f0701d9;
    public static final int mtrl_btn_text_btn_padding_right = 0x7f0701da;
    public static final int mtrl_btn_text_size = 0x7f0701db;
    /**
     * mtrl_btn_z is the last btn name because z sorts after every other suffix, giving it the
     * highest btn value, 0x7f0701dc.
     */
    public static final int mtrl_btn_z = 0x7f0701dc;
    /**
     * Six card values run consecutively from 0x7f070207 to 0x7f07020c, followed directly by the
     * two chip values at 0x7f07020d and 0x7f07020e.
     */
    public static final int mtrl_card_checked_icon_margin = 0x7f070207;
    public static final int mtrl_card_checked_icon_size = 0x7f070208;
    public static final int mtrl_card_corner_radius = 0x7f070209;
    public static final int mtrl_card_dragged_z = 0x7f07020a;
    public static final int mtrl_card_elevation = 0x7f07020b;
    public static final int mtrl_card_spacing = 0x7f07020c;
    public static final int mtrl_chip_pressed_translation_z = 0x7f07020d;
    public static final int mtrl_chip_text_size = 0x7f07020e;
    /**
     * The seventeen extended_fab values are consecutive, from 0x7f070213 to 0x7f070223, a span of
     * 16. Names with an _icon suffix come right after their plain form, for example end_padding
     * then end_padding_icon.
     */
    public static final int mtrl_extended_fab_bottom_padding = 0x7f070213;
    public static final int mtrl_extended_fab_corner_radius = 0x7f070214;
    public static final int mtrl_extended_fab_disabled_elevation = 0x7f070215;
    public static final int mtrl_extended_fab_disabled_translation_z = 0x7f070216;
    public static final int mtrl_extended_fab_elevation = 0x7f070217;
    public static final int mtrl_extended_fab_end_padding = 0x7f070218;
    public static final int mtrl_extended_fab_end_padding_icon = 0x7f070219;
    public static final int mtrl_extended_fab_icon_size = 0x7f07021a;
    public static final int mtrl_extended_fab_icon_text_spacing = 0x7f07021b;
    public static final int mtrl_extended_fab_min_height = 0x7f07021c;
    public static final int mtrl_extended_fab_min_width = 0x7f07021d;
    public static final int mtrl_extended_fab_start_padding = 0x7f07021e;
    public static final int mtrl_extended_fab_start_padding_icon = 0x7f07021f;
    public static final int mtrl_extended_fab_top_padding = 0x7f070220;
    public static final int mtrl_extended_fab_translation_z_base = 0x7f070221;
    public static final int mtrl_extended_fab_translation_z_hovered_focused = 0x7f070222;
    public static final int mtrl_extended_fab_translation_z_pressed = 0x7f070223;
    /**
     * The plain fab names sort after extended_fab, so their values continue upward from 0x7f070224
     * to 0x7f070227.
     */
    public static final int mtrl_fab_elevation = 0x7f070224;
    public static final int mtrl_fab_min_touch_target = 0x7f070225;
    public static final int mtrl_fab_translation_z_hovered_focused = 0x7f070226;
    public static final int mtrl_fab_translation_z_pressed = 0x7f070227;

    /**
     * This value, 0x7f070231, jumps past the fab values but stays above 0x7f070227, so the
     * ascending order between sub-groups holds.
     */
    public static final int mtrl_min_touch_target_size = 0x7f070231;
    public static final int mtrl_navigation_elevation = 0x7f070232;
    public static final int mtrl_navigation_item_horizontal_padding = 0x7f070233;
    public static final int mtrl_navigation_item_icon_padding = 0x7f070234;
    /**
     * The shape corner sizes are ordered large, medium, small by name, not by size, and take
     * 0x7f070246 to 0x7f070248 in that order.
     */
    public static final int mtrl_shape_corner_size_large_component = 0x7f070246;
    public static final int mtrl_shape_corner_size_medium_component = 0x7f070247;
    public static final int mtrl_shape_corner_size_small_component = 0x7f070248;
    public static final int mtrl_snackbar_action_text_color_alpha = 0x7f070253;
    public static final int mtrl_snackbar_background_corner_radius = 0x7f070254;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 0x7f070255;
    public static final int mtrl_snackbar_margin = 0x7f070256;
    public static final int mtrl_switch_thumb_elevation = 0x7f070259;
    /**
     * Within textinput, box_corner_radius, box_label and box_stroke_width sort by name before
     * outline_box, matching values 0x7f07025a through 0x7f070261.
     */
    public static final int mtrl_textinput_box_corner_radius_medium = 0x7f07025a;
    public static final int mtrl_textinput_box_corner_radius_small = 0x7f07025b;
    public static final int mtrl_textinput_box_label_cutout_padding = 0x7f07025c;
    public static final int mtrl_textinput_box_stroke_width_default = 0x7f07025d;
    public static final int mtrl_textinput_box_stroke_width_focused = 0x7f07025e;
    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f070261;
    public static final int mtrl_toolbar_default_height = 0x7f070263;

    /**
     * Fifteen notification values run consecutively from 0x7f07029e to 0x7f0702ac, a span of 14.
     */
    public static final int notification_action_icon_size = 0x7f07029e;
    public static final int notification_action_text_size = 0x7f07029f;
    public static final int notification_big_circle_margin = 0x7f0702a0;
    public static final int notification_content_margin_start = 0x7f0702a1;
    public static final int notification_large_icon_height = 0x7f0702a2;
    public static final int notification_large_icon_width = 0x7f0702a3;
    public static final int notification_main_column_padding_top = 0x7f0702a4;
    public static final int notification_media_narrow_margin = 0x7f0702a5;
    public static final int notification_right_icon_size = 0x7f0702a6;
    public static final int notification_right_side_padding_top = 0x7f0702a7;
    public static final int notification_small_icon_background_padding = 0x7f0702a8;
    public static final int notification_small_icon_size_as_large = 0x7f0702a9;
    public static final int notification_subtext_size = 0x7f0702aa;
    /**
     * top_pad_large_text directly follows top_pad (0x7f0702ab then 0x7f0702ac), the same rule that
     * places a longer name right after the name it extends.
     */
    public static final int notification_top_pad = 0x7f0702ab;
    public static final int notification_top_pad_large_text = 0x7f0702ac;

    /**
     * Eight tooltip values run consecutively from 0x7f070349 to 0x7f070350, a span of 7. These are
     * the highest values in the file.
     */
    public static final int tooltip_corner_radius = 0x7f070349;
    public static final int tooltip_horizontal_padding = 0x7f07034a;
    public static final int tooltip_margin = 0x7f07034b;
    public static final int tooltip_precise_anchor_extra_offset = 0x7f07034c;
    public static final int tooltip_precise_anchor_threshold = 0x7f07034d;
    public static final int tooltip_vertical_padding = 0x7f07034e;
    public static final int tooltip_y_offset_non_touch = 0x7f07034f;
    public static final int tooltip_y_offset_touch = 0x7f070350;

    static {
        // This runs once, when the class is initialized, and is the only assignment
        // dropdown_offset_y_fix_value can have. Removing it, or adding a second assignment, is a
        // compile error under Java's definite-assignment rules for blank finals.
        dropdown_offset_y_fix_value = 0x7f070117;
    }
}
