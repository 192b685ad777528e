/*
 * Holds a flat table of int identifiers as public static final fields, with no methods, so callers
 * only read values by name. Two kinds of field sit side by side: most are given a literal in their
 * declaration and so are compile-time constants, while the rest are declared blank and assigned in
 * the static initializer at the end of the class. Every value has the upper 16 bits 0x7f07. Read
 * in declaration order, the values rise strictly, and the blank fields' values fill the gaps
 * between their neighbours. The only order the code needs is that the static block runs before any
 * blank field is read, which class initialization guarantees.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed; it has no instance state, and all access goes through
 * its static fields.
 */
public final class DimenIds {
    /**
     * A field with a literal initializer like this is a constant variable: javac copies 0x7f07000d
     * into each class that reads it, so changing the value here does not reach callers compiled
     * earlier until they are recompiled too.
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
    /**
     * Declared without a value and assigned 0x7f070016 in the static block, which fits between
     * 0x7f070015 above and 0x7f070018 below. Because it is not a constant variable, readers load
     * it from this class at run time, which triggers class initialization, and it cannot serve as
     * a switch case label or an annotation element.
     */
    public static final int abc_action_bar_stacked_max_height;
    public static final int abc_action_bar_stacked_tab_max_width;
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
    /**
     * Another blank pair, assigned 0x7f070023 and 0x7f070024 in the static block, filling the gap
     * after 0x7f070022 and before 0x7f070025 on the next line.
     */
    public static final int abc_cascading_menus_min_smallest_width;
    public static final int abc_config_prefDialogWidth;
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
    public static final int abc_disabled_alpha_material_dark = 0x7f070034;
    public static final int abc_disabled_alpha_material_light = 0x7f070035;
    /**
     * Blank like the pairs above: the static block gives it 0x7f070036 and the next field
     * 0x7f070037, so the low values 0x35, 0x36, 0x37, 0x38 stay unbroken across the two kinds of
     * field.
     */
    public static final int abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left;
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
    /**
     * Assigned 0x7f070043 and 0x7f070044 in the static block, between 0x7f070042 above and
     * 0x7f070045 below.
     */
    public static final int abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width;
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
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f070058;
    public static final int abc_text_size_title_material = 0x7f070059;
    public static final int abc_text_size_title_material_toolbar = 0x7f07005a;
    /**
     * The values jump here from 0x7f07005a to 0x7f0700c0, so the identifiers in this class are
     * increasing but not contiguous; nothing in this class relies on a field's value being its
     * neighbour plus one.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f0700c0;
    public static final int compat_button_inset_vertical_material = 0x7f0700c1;
    public static final int compat_button_padding_horizontal_material = 0x7f0700c2;
    public static final int compat_button_padding_vertical_material = 0x7f0700c3;
    public static final int compat_control_corner_material = 0x7f0700c4;
    public static final int compat_notification_large_icon_max_height = 0x7f0700c5;
    public static final int compat_notification_large_icon_max_width = 0x7f0700c6;
    /**
     * Further gaps follow, from 0x7f0700c6 to 0x7f070115, then to 0x7f070158, 0x7f070165 and
     * 0x7f07029e, all keeping the same rising order.
     */
    public static final int disabled_alpha_material_dark = 0x7f070115;
    public static final int disabled_alpha_material_light = 0x7f070116;
    public static final int highlight_alpha_material_colored = 0x7f070158;
    public static final int highlight_alpha_material_dark = 0x7f070159;
    public static final int highlight_alpha_material_light = 0x7f07015a;
    public static final int hint_alpha_material_dark = 0x7f070165;
    public static final int hint_alpha_material_light = 0x7f070166;
    public static final int hint_pressed_alpha_material_dark = 0x7f070167;
    public static final int hint_pressed_alpha_material_light = 0x7f070168;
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
    public static final int notification_top_pad = 0x7f0702ab;
    public static final int notification_top_pad_large_text = 0x7f0702ac;
    public static final int tooltip_corner_radius = 0x7f070349;
    public static final int tooltip_horizontal_padding = 0x7f07034a;
    public static final int tooltip_margin = 0x7f07034b;
    /**
     * Blank, assigned 0x7f07034c in the static block. With the next field at 0x7f07034d and the
     * in-place value 0x7f07034e below, the run continues without a gap.
     */
    public static final int tooltip_precise_anchor_extra_offset;
    public static final int tooltip_precise_anchor_threshold;
    public static final int tooltip_vertical_padding = 0x7f07034e;
    /**
     * The last two fields are both blank and receive 0x7f07034f and 0x7f070350, the two largest
     * values in the class.
     */
    public static final int tooltip_y_offset_non_touch;
    public static final int tooltip_y_offset_touch;

    static {
        // Runs once when the class is initialized and must assign each blank final field exactly
        // once. Dropping or repeating an assignment here is a compile error under Java's
        // definite-assignment rules, and the order of these twelve statements has no effect on the
        // resulting values.
        abc_action_bar_stacked_max_height = 0x7f070016;
        abc_action_bar_stacked_tab_max_width = 0x7f070017;
        abc_cascading_menus_min_smallest_width = 0x7f070023;
        abc_config_prefDialogWidth = 0x7f070024;
        abc_dropdownitem_icon_width = 0x7f070036;
        abc_dropdownitem_text_padding_left = 0x7f070037;
        abc_search_view_preferred_height = 0x7f070043;
        abc_search_view_preferred_width = 0x7f070044;
        tooltip_precise_anchor_extra_offset = 0x7f07034c;
        tooltip_precise_anchor_threshold = 0x7f07034d;
        tooltip_y_offset_non_touch = 0x7f07034f;
        tooltip_y_offset_touch = 0x7f070350;
    }
}
