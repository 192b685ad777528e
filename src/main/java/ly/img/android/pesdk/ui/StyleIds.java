/*
 * Holds a flat table of named int identifiers, one public static final field per name, with no
 * methods and no instance state. Callers read a field by its qualified name and pass the int on to
 * whatever code takes it. Nothing in the class looks values up or checks them. Names that share
 * underscore-separated prefixes sit next to each other, so a name like
 * Imgly_PESDK_Editor_Panel_Color_ColorItem_Icon nests under the shorter names above it. The values
 * rise strictly from top to bottom with no repeats. Every field except one is a compile-time
 * constant; that one is set in the static initializer at the end.
 */
package ly.img.android.pesdk.ui;

/**
 * The class is final, so it cannot be subclassed, and every member is static, so no instance is
 * ever needed. Each field initialized with a literal is a constant expression, so the Java
 * compiler copies its value into every class that reads it. A changed number here reaches those
 * callers only once they are recompiled too.
 */
public final class StyleIds {
    /**
     * This starts a run of 220 consecutive values, each line one above the last, from 2132017420
     * here to 2132017639 at Imgly_Theme_TopActionBar_NoFullscreen (2132017639 minus 2132017420 is
     * 219). The run is packed, so no free number lies between neighbours. A name inserted in the
     * middle would clash with an existing value unless every later entry were shifted.
     */
    public static final int Imgly = 2132017420;
    public static final int Imgly_PESDK = 2132017421;
    public static final int Imgly_PESDK_Button = 2132017422;
    /**
     * Camera entries span 2132017423 to 2132017444, 22 values in all. The Footer and Header names
     * below nest under Camera_UI by prefix and keep the same rising order.
     */
    public static final int Imgly_PESDK_Camera = 2132017423;
    public static final int Imgly_PESDK_Camera_CameraPreview = 2132017424;
    public static final int Imgly_PESDK_Camera_CameraPreview_Focus = 2132017425;
    public static final int Imgly_PESDK_Camera_CameraPreview_Surface = 2132017426;
    public static final int Imgly_PESDK_Camera_UI = 2132017427;
    /**
     * The Footer entries under Camera_UI come before the Header entries and run from 2132017428 to
     * 2132017437.
     */
    public static final int Imgly_PESDK_Camera_UI_Footer = 2132017428;
    public static final int Imgly_PESDK_Camera_UI_Footer_Button = 2132017429;
    public static final int Imgly_PESDK_Camera_UI_Footer_Button_FilterButton = 2132017430;
    public static final int Imgly_PESDK_Camera_UI_Footer_Button_GalleryButton = 2132017431;
    public static final int Imgly_PESDK_Camera_UI_Footer_Button_ShutterButton = 2132017432;
    public static final int Imgly_PESDK_Camera_UI_Footer_Container = 2132017433;
    public static final int Imgly_PESDK_Camera_UI_Footer_ExpandableContainer = 2132017434;
    public static final int Imgly_PESDK_Camera_UI_Footer_ExpandableContainer_FilterList = 2132017435;
    public static final int Imgly_PESDK_Camera_UI_Footer_SeekSlider = 2132017436;
    public static final int Imgly_PESDK_Camera_UI_Footer_SeekSlider_Transparent = 2132017437;
    public static final int Imgly_PESDK_Camera_UI_Header = 2132017438;
    public static final int Imgly_PESDK_Camera_UI_Header_Button = 2132017439;
    public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton = 2132017440;
    public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton_Icon = 2132017441;
    public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton_Label = 2132017442;
    public static final int Imgly_PESDK_Camera_UI_Header_Button_HDRButton = 2132017443;
    public static final int Imgly_PESDK_Camera_UI_Header_Button_SwitchCameraButton = 2132017444;
    /**
     * Editor entries run from 2132017445 through 2132017610 at
     * Imgly_PESDK_Editor_Popup_Progress_Value, 166 values in a row. By prefix they split into
     * Activity, Panel and Popup groups.
     */
    public static final int Imgly_PESDK_Editor = 2132017445;
    public static final int Imgly_PESDK_Editor_Activity = 2132017446;
    public static final int Imgly_PESDK_Editor_Activity_ActionBar = 2132017447;
    public static final int Imgly_PESDK_Editor_Activity_ActionBar_BottomActionBar = 2132017448;
    public static final int Imgly_PESDK_Editor_Activity_ActionBar_TopActionBar = 2132017449;
    public static final int Imgly_PESDK_Editor_Activity_Preview = 2132017450;
    public static final int Imgly_PESDK_Editor_Activity_Preview_BottomActionBar = 2132017451;
    public static final int Imgly_PESDK_Editor_Activity_Preview_TopActionBar = 2132017452;
    public static final int Imgly_PESDK_Editor_Activity_Progress = 2132017453;
    public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer = 2132017454;
    public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer_BottomActionBar = 2132017455;
    public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer_TopActionBar = 2132017456;
    /**
     * The Panel group is the largest block, 2132017457 through 2132017584, or 128 values. Each
     * tool name, such as Adjust or Brush, is followed directly by its own sub-entries before the
     * next tool begins.
     */
    public static final int Imgly_PESDK_Editor_Panel = 2132017457;
    public static final int Imgly_PESDK_Editor_Panel_Adjust = 2132017458;
    public static final int Imgly_PESDK_Editor_Panel_Adjust_SeekSlider = 2132017459;
    public static final int Imgly_PESDK_Editor_Panel_Adjust_SmallOptionList = 2132017460;
    public static final int Imgly_PESDK_Editor_Panel_Brush = 2132017461;
    public static final int Imgly_PESDK_Editor_Panel_Brush_SeekSlider = 2132017462;
    public static final int Imgly_PESDK_Editor_Panel_Brush_SmallOptionList = 2132017463;
    public static final int Imgly_PESDK_Editor_Panel_Color = 2132017464;
    public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem = 2132017465;
    public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_Background = 2132017466;
    public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_Icon = 2132017467;
    public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_SelectOverlay = 2132017468;
    public static final int Imgly_PESDK_Editor_Panel_Color_ColorPicker = 2132017469;
    public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem = 2132017470;
    public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem_Border = 2132017471;
    public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem_Icon = 2132017472;
    public static final int Imgly_PESDK_Editor_Panel_Filter = 2132017473;
    public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem = 2132017474;
    public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Border = 2132017475;
    public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Icon = 2132017476;
    public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Label = 2132017477;
    public static final int Imgly_PESDK_Editor_Panel_Filter_SeekSlider = 2132017478;
    public static final int Imgly_PESDK_Editor_Panel_Focus = 2132017479;
    public static final int Imgly_PESDK_Editor_Panel_Focus_OptionContainer = 2132017480;
    public static final int Imgly_PESDK_Editor_Panel_Focus_SeekSlider = 2132017481;
    public static final int Imgly_PESDK_Editor_Panel_Font = 2132017482;
    public static final int Imgly_PESDK_Editor_Panel_Font_Expandable = 2132017483;
    public static final int Imgly_PESDK_Editor_Panel_Font_Expandable_BottomActionBar = 2132017484;
    public static final int Imgly_PESDK_Editor_Panel_Font_Expandable_TopActionBar = 2132017485;
    public static final int Imgly_PESDK_Editor_Panel_Font_FontItem = 2132017486;
    public static final int Imgly_PESDK_Editor_Panel_Font_FontItem_Label = 2132017487;
    public static final int Imgly_PESDK_Editor_Panel_Font_FontItem_Text = 2132017488;
    public static final int Imgly_PESDK_Editor_Panel_Font_FontVertical = 2132017489;
    public static final int Imgly_PESDK_Editor_Panel_Font_FontVertical_Container = 2132017490;
    public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem = 2132017491;
    public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem_Label = 2132017492;
    public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem_Text = 2132017493;
    public static final int Imgly_PESDK_Editor_Panel_Font_OptionList = 2132017494;
    public static final int Imgly_PESDK_Editor_Panel_Font_Thumb = 2132017495;
    public static final int Imgly_PESDK_Editor_Panel_Frame = 2132017496;
    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem = 2132017497;
    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_Icon = 2132017498;
    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_Label = 2132017499;
    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_NoneIcon = 2132017500;
    public static final int Imgly_PESDK_Editor_Panel_Frame_FrameOption = 2132017501;
    public static final int Imgly_PESDK_Editor_Panel_Frame_OptionList = 2132017502;
    public static final int Imgly_PESDK_Editor_Panel_Frame_SeekSlider = 2132017503;
    public static final int Imgly_PESDK_Editor_Panel_Frame_SmallOptionList = 2132017504;
    public static final int Imgly_PESDK_Editor_Panel_Menu = 2132017505;
    public static final int Imgly_PESDK_Editor_Panel_Menu_OptionList = 2132017506;
    public static final int Imgly_PESDK_Editor_Panel_Menu_SmallOptionList = 2132017507;
    public static final int Imgly_PESDK_Editor_Panel_Option = 2132017508;
    public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem = 2132017509;
    public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem_Icon = 2132017510;
    public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem_Label = 2132017511;
    public static final int Imgly_PESDK_Editor_Panel_Overlay = 2132017512;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_BlendModeItem = 2132017513;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_BlendModeItem_Label = 2132017514;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_ModeContainer = 2132017515;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_ModeList = 2132017516;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem = 2132017517;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Border = 2132017518;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Icon = 2132017519;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Label = 2132017520;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Overlay = 2132017521;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Overlay_Icon = 2132017522;
    public static final int Imgly_PESDK_Editor_Panel_Overlay_SeekSlider = 2132017523;
    public static final int Imgly_PESDK_Editor_Panel_SmallOptionItem = 2132017524;
    public static final int Imgly_PESDK_Editor_Panel_SmallOptionItem_Icon = 2132017525;
    public static final int Imgly_PESDK_Editor_Panel_Sticker = 2132017526;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable = 2132017527;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_BottomActionBar = 2132017528;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_Grid = 2132017529;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_Thumb = 2132017530;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_TopActionBar = 2132017531;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_OptionList = 2132017532;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_SeekSlider = 2132017533;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_SmallOptionList = 2132017534;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem = 2132017535;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem_Icon = 2132017536;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem_Label = 2132017537;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem = 2132017538;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem_Icon = 2132017539;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem_Label = 2132017540;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerOption = 2132017541;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem = 2132017542;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem_Icon = 2132017543;
    public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem_Label = 2132017544;
    public static final int Imgly_PESDK_Editor_Panel_Text = 2132017545;
    public static final int Imgly_PESDK_Editor_Panel_Text_InputField = 2132017546;
    public static final int Imgly_PESDK_Editor_Panel_Text_OptionList = 2132017547;
    public static final int Imgly_PESDK_Editor_Panel_Text_SmallOptionList = 2132017548;
    public static final int Imgly_PESDK_Editor_Panel_Text_TextOptions = 2132017549;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign = 2132017550;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorItem = 2132017551;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorItem_Icon = 2132017552;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorList = 2132017553;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_InputField = 2132017554;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_OptionList = 2132017555;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_SmallOptionList = 2132017556;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem = 2132017557;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Border = 2132017558;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Icon = 2132017559;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Overlay = 2132017560;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Overlay_Icon = 2132017561;
    public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextOptions = 2132017562;
    public static final int Imgly_PESDK_Editor_Panel_Tool = 2132017563;
    public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem = 2132017564;
    public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Border = 2132017565;
    public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Icon = 2132017566;
    public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Label = 2132017567;
    public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem = 2132017568;
    public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem_Icon = 2132017569;
    public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem_Label = 2132017570;
    public static final int Imgly_PESDK_Editor_Panel_Transform = 2132017571;
    public static final int Imgly_PESDK_Editor_Panel_Transform_Button = 2132017572;
    public static final int Imgly_PESDK_Editor_Panel_Transform_Button_Flip = 2132017573;
    public static final int Imgly_PESDK_Editor_Panel_Transform_Button_Rotate = 2132017574;
    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem = 2132017575;
    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Border = 2132017576;
    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Icon = 2132017577;
    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Label = 2132017578;
    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Overlay = 2132017579;
    public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Overlay_Icon = 2132017580;
    public static final int Imgly_PESDK_Editor_Panel_Transform_Slider = 2132017581;
    public static final int Imgly_PESDK_Editor_Panel_VideoTrim = 2132017582;
    /**
     * Lowercase default names come after every capitalised sibling in their group, here and again
     * in the Popup, Widget and PESDK groups below, and still take the next value in the run.
     */
    public static final int Imgly_PESDK_Editor_Panel_default = 2132017583;
    public static final int Imgly_PESDK_Editor_Panel_default_OptionContainer = 2132017584;
    /**
     * Popup entries occupy 2132017585 to 2132017610. The Confirm and Error sub-groups list
     * Background, Button, Button_Agree, ButtonContainer, Text and Title in the same order.
     * Error_Background at 2132017602 is eight above Confirm_Background at 2132017594 because
     * Confirm carries an extra default entry and Error begins with its own group name.
     */
    public static final int Imgly_PESDK_Editor_Popup = 2132017585;
    public static final int Imgly_PESDK_Editor_Popup_Brush = 2132017586;
    public static final int Imgly_PESDK_Editor_Popup_Brush_BrushPreview = 2132017587;
    public static final int Imgly_PESDK_Editor_Popup_Brush_BrushToolPreview = 2132017588;
    public static final int Imgly_PESDK_Editor_Popup_Button = 2132017589;
    public static final int Imgly_PESDK_Editor_Popup_Button_Agree = 2132017590;
    public static final int Imgly_PESDK_Editor_Popup_Button_Disagree = 2132017591;
    public static final int Imgly_PESDK_Editor_Popup_ButtonContainer = 2132017592;
    public static final int Imgly_PESDK_Editor_Popup_Confirm = 2132017593;
    public static final int Imgly_PESDK_Editor_Popup_Confirm_Background = 2132017594;
    public static final int Imgly_PESDK_Editor_Popup_Confirm_Button = 2132017595;
    public static final int Imgly_PESDK_Editor_Popup_Confirm_Button_Agree = 2132017596;
    public static final int Imgly_PESDK_Editor_Popup_Confirm_ButtonContainer = 2132017597;
    public static final int Imgly_PESDK_Editor_Popup_Confirm_Text = 2132017598;
    public static final int Imgly_PESDK_Editor_Popup_Confirm_Title = 2132017599;
    public static final int Imgly_PESDK_Editor_Popup_Confirm_default_Background = 2132017600;
    public static final int Imgly_PESDK_Editor_Popup_Error = 2132017601;
    public static final int Imgly_PESDK_Editor_Popup_Error_Background = 2132017602;
    public static final int Imgly_PESDK_Editor_Popup_Error_Button = 2132017603;
    public static final int Imgly_PESDK_Editor_Popup_Error_Button_Agree = 2132017604;
    public static final int Imgly_PESDK_Editor_Popup_Error_ButtonContainer = 2132017605;
    public static final int Imgly_PESDK_Editor_Popup_Error_Text = 2132017606;
    public static final int Imgly_PESDK_Editor_Popup_Error_Title = 2132017607;
    public static final int Imgly_PESDK_Editor_Popup_Progress = 2132017608;
    public static final int Imgly_PESDK_Editor_Popup_Progress_ProgressBar = 2132017609;
    public static final int Imgly_PESDK_Editor_Popup_Progress_Value = 2132017610;
    /**
     * These two SeekSlider names sit directly under PESDK, while Imgly_PESDK_Widget_SeekSlider
     * further down has its own value, 2132017626. The three are distinct ints, so a caller must
     * pick the one it means.
     */
    public static final int Imgly_PESDK_SeekSlider = 2132017611;
    public static final int Imgly_PESDK_SeekSlider_Transparent = 2132017612;
    public static final int Imgly_PESDK_Widget = 2132017613;
    /**
     * Widget entries run from 2132017613 to 2132017628, with ActionBar, ColorPicker and SeekSlider
     * names grouped under one prefix.
     */
    public static final int Imgly_PESDK_Widget_ActionBar = 2132017614;
    public static final int Imgly_PESDK_Widget_ActionBar_Button = 2132017615;
    public static final int Imgly_PESDK_Widget_ActionBar_Button_AcceptButton = 2132017616;
    public static final int Imgly_PESDK_Widget_ActionBar_Button_CancelButton = 2132017617;
    public static final int Imgly_PESDK_Widget_ActionBar_TitleAnimationContainer = 2132017618;
    public static final int Imgly_PESDK_Widget_ActionBar_TitleAnimationContainer_TitleItem = 2132017619;
    public static final int Imgly_PESDK_Widget_ActionBar_default_Button = 2132017620;
    public static final int Imgly_PESDK_Widget_ColorPicker = 2132017621;
    public static final int Imgly_PESDK_Widget_ColorPicker_AlphaSlider = 2132017622;
    public static final int Imgly_PESDK_Widget_ColorPicker_Background = 2132017623;
    public static final int Imgly_PESDK_Widget_ColorPicker_ColorValueSlider = 2132017624;
    public static final int Imgly_PESDK_Widget_ColorPicker_HueSlider = 2132017625;
    public static final int Imgly_PESDK_Widget_SeekSlider = 2132017626;
    public static final int Imgly_PESDK_Widget_SeekSliderContainer = 2132017627;
    public static final int Imgly_PESDK_Widget_default_ColorPicker = 2132017628;
    /**
     * The PESDK default group, 2132017629 to 2132017635, closes the PESDK names before the Theme
     * entries.
     */
    public static final int Imgly_PESDK_default = 2132017629;
    public static final int Imgly_PESDK_default_Item = 2132017630;
    public static final int Imgly_PESDK_default_Item_Icon = 2132017631;
    public static final int Imgly_PESDK_default_Item_Label = 2132017632;
    public static final int Imgly_PESDK_default_Item_SelectOverlay = 2132017633;
    public static final int Imgly_PESDK_default_Item_Value = 2132017634;
    public static final int Imgly_PESDK_default_OptionList = 2132017635;
    /**
     * The four Theme entries end the packed run at 2132017639.
     */
    public static final int Imgly_Theme = 2132017636;
    public static final int Imgly_Theme_NoFullscreen = 2132017637;
    public static final int Imgly_Theme_TopActionBar = 2132017638;
    public static final int Imgly_Theme_TopActionBar_NoFullscreen = 2132017639;
    /**
     * Here the values jump: 2132017655 is 16 above 2132017639, and no field in this class holds
     * the numbers in between. From here on the names drop the Imgly prefix but keep the rising
     * order.
     */
    public static final int PESDKBaseTheme = 2132017655;
    /**
     * This blank final has no initializer and gets its value in the static block below, so unlike
     * its neighbours it is not a constant expression. Other classes read it at run time instead of
     * having it copied in, and reading it triggers initialization of this class. It also cannot be
     * a switch case label or an annotation argument, because Java requires constants there.
     */
    public static final int PESDKMobileUIDefaultTheme;
    /**
     * These five values are not consecutive. Starting at 2132017793, the steps are 1, 2, 3 and 2,
     * ending at 2132017801, and no field here takes the skipped numbers.
     */
    public static final int TextAppearance_Compat_Notification = 2132017793;
    public static final int TextAppearance_Compat_Notification_Info = 2132017794;
    public static final int TextAppearance_Compat_Notification_Line2 = 2132017796;
    public static final int TextAppearance_Compat_Notification_Time = 2132017799;
    public static final int TextAppearance_Compat_Notification_Title = 2132017801;
    /**
     * The two Widget_Compat values are adjacent, 2132018069 and 2132018070.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2132018069;
    public static final int Widget_Compat_NotificationActionText = 2132018070;
    /**
     * The last field sits 131 above the previous one at 2132018201, the largest value in the
     * class. It still fits in an int, about 15 million below Integer.MAX_VALUE of 2147483647.
     */
    public static final int Widget_Support_CoordinatorLayout = 2132018201;

    static {
        // This block runs once, when the class is initialized. Java's definite-assignment rules
        // require a blank static final to be assigned exactly once, so removing this line or
        // adding a second assignment fails to compile. The value 2132017656 is one above
        // PESDKBaseTheme, which keeps the values in rising order.
        PESDKMobileUIDefaultTheme = 2132017656;
    }
}
