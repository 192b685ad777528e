/*
 * Builds the default filter list as one top-level list holding a single none entry followed by
 * seven folders, each folder holding FilterItem entries that pair a filter id with a label
 * resource. The static createFilterList fills a scratch list for one folder at a time, wraps it in
 * a FolderItem with a category id, label and category image, then appends that folder to the
 * result. The item ids are the same strings the ColorFilterAsset classes in this package pass to
 * their superclass, for example imgly_lut_orchid.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * Abstract with only a static method, so it is never instantiated and serves as a holder for
 * createFilterList.
 */
public abstract class FilterListFactory {

    /**
     * Creates the default filter list
     *
     * @return the filter list
     */
    public static DataSourceIdItemList<AbstractIdItem> createFilterList() {
        // data is the returned top-level list, while list2 is one object reused for every folder:
        // each block clears it, refills it and passes it to a new FolderItem.
        DataSourceIdItemList<AbstractIdItem> data = new DataSourceIdItemList<>(), list2 = new DataSourceIdItemList<>();

        // The none entry goes straight into data rather than into a folder, so it is always the
        // first top-level entry.
        data.add(new FilterItem("imgly_filter_none", FilterStringResources.pesdk_filter_asset_none));

        // add duotone
        list2.add(new FilterItem("imgly_duotone_desert", FilterStringResources.pesdk_filter_asset_duotoneDesert));
        list2.add(new FilterItem("imgly_duotone_peach", FilterStringResources.pesdk_filter_asset_duotonePeach));
        list2.add(new FilterItem("imgly_duotone_clash", FilterStringResources.pesdk_filter_asset_duotoneClash));
        list2.add(new FilterItem("imgly_duotone_plum", FilterStringResources.pesdk_filter_asset_duotonePlum));
        list2.add(new FilterItem("imgly_duotone_breezy", FilterStringResources.pesdk_filter_asset_duotoneBreezy));
        list2.add(new FilterItem("imgly_duotone_deepblue", FilterStringResources.pesdk_filter_asset_duotoneDeepBlue));
        list2.add(new FilterItem("imgly_duotone_frog", FilterStringResources.pesdk_filter_asset_duotoneFrog));
        list2.add(new FilterItem("imgly_duotone_sunset", FilterStringResources.pesdk_filter_asset_duotoneSunset));
        // Wraps the eight duotone items in the first folder, making it the second top-level entry
        // after none; these ids use the imgly_duotone_ prefix instead of imgly_lut_.
        data.add(new FolderItem("imgly_filter_category_duotone", FilterStringResources.pesdk_filter_folder_duotone, ImageSource.create(FilterDrawableResources.pesdk_filter_category_duotone), list2));

        // add black and white
        list2.clear();
        // The clear just above drops the duotone items so that this folder starts empty; without
        // it the seven black and white items would be appended after the eight duotone ones.
        list2.add(new FilterItem("imgly_lut_ad1920", FilterStringResources.pesdk_filter_asset_ad1920));
        list2.add(new FilterItem("imgly_lut_bw", FilterStringResources.pesdk_filter_asset_bw));
        list2.add(new FilterItem("imgly_lut_x400", FilterStringResources.pesdk_filter_asset_x400));
        list2.add(new FilterItem("imgly_lut_litho", FilterStringResources.pesdk_filter_asset_litho));
        list2.add(new FilterItem("imgly_lut_sepiahigh", FilterStringResources.pesdk_filter_asset_sepiaHigh));
        list2.add(new FilterItem("imgly_lut_plate", FilterStringResources.pesdk_filter_asset_plate));
        // imgly_lut_sin is one of the two ids here whose asset class passes 8, 8, 512 rather than
        // 5, 5, 128.
        list2.add(new FilterItem("imgly_lut_sin", FilterStringResources.pesdk_filter_asset_sin));
        // The third top-level entry, holding seven items from ad1920 through sin.
        data.add(new FolderItem("imgly_filter_category_bw", FilterStringResources.pesdk_filter_folder_b_and_w, ImageSource.create(FilterDrawableResources.pesdk_filter_category_b_w), list2));


        // Clears before refilling, as every folder block does, and then builds the vintage
        // folder's five items.
        list2.clear();
        list2.add(new FilterItem("imgly_lut_blues", FilterStringResources.pesdk_filter_asset_blues));
        list2.add(new FilterItem("imgly_lut_front", FilterStringResources.pesdk_filter_asset_front));
        // imgly_lut_texas is the other id whose asset class passes 8, 8, 512.
        list2.add(new FilterItem("imgly_lut_texas", FilterStringResources.pesdk_filter_asset_texas));
        list2.add(new FilterItem("imgly_lut_celsius", FilterStringResources.pesdk_filter_asset_celsius));
        list2.add(new FilterItem("imgly_lut_cool", FilterStringResources.pesdk_filter_asset_cool));
        // The fourth top-level entry.
        data.add(new FolderItem("imgly_filter_category_vintage", FilterStringResources.pesdk_filter_folder_vintage, ImageSource.create(FilterDrawableResources.pesdk_filter_category_vintage), list2));

        // Smooth folder with six items; the pola669 item is labelled with the
        // pesdk_filter_asset_669 string resource.
        list2.clear();
        list2.add(new FilterItem("imgly_lut_chest", FilterStringResources.pesdk_filter_asset_chest));
        list2.add(new FilterItem("imgly_lut_winter", FilterStringResources.pesdk_filter_asset_winter));
        list2.add(new FilterItem("imgly_lut_kdynamic", FilterStringResources.pesdk_filter_asset_dynamic));
        list2.add(new FilterItem("imgly_lut_fall", FilterStringResources.pesdk_filter_asset_fall));
        list2.add(new FilterItem("imgly_lut_lenin", FilterStringResources.pesdk_filter_asset_lenin));
        list2.add(new FilterItem("imgly_lut_pola669", FilterStringResources.pesdk_filter_asset_669));
        data.add(new FolderItem("imgly_filter_category_smooth", FilterStringResources.pesdk_filter_folder_smooth, ImageSource.create(FilterDrawableResources.pesdk_filter_category_smooth), list2));

        // Cold folder with six items, opening with elder and orchid.
        list2.clear();
        list2.add(new FilterItem("imgly_lut_elder", FilterStringResources.pesdk_filter_asset_elder));
        list2.add(new FilterItem("imgly_lut_orchid", FilterStringResources.pesdk_filter_asset_orchid));
        list2.add(new FilterItem("imgly_lut_bleached", FilterStringResources.pesdk_filter_asset_bleached));
        list2.add(new FilterItem("imgly_lut_bleachedblue", FilterStringResources.pesdk_filter_asset_bBlue));
        list2.add(new FilterItem("imgly_lut_breeze", FilterStringResources.pesdk_filter_asset_breeze));
        list2.add(new FilterItem("imgly_lut_blueshadows", FilterStringResources.pesdk_filter_asset_blueShade));
        data.add(new FolderItem("imgly_filter_category_cold", FilterStringResources.pesdk_filter_folder_cold, ImageSource.create(FilterDrawableResources.pesdk_filter_category_cold), list2));

        // Warm folder with five items, opening with sunset.
        list2.clear();
        list2.add(new FilterItem("imgly_lut_sunset", FilterStringResources.pesdk_filter_asset_sunset));
        list2.add(new FilterItem("imgly_lut_eighties", FilterStringResources.pesdk_filter_asset_80s));
        list2.add(new FilterItem("imgly_lut_evening", FilterStringResources.pesdk_filter_asset_evening));
        list2.add(new FilterItem("imgly_lut_k2", FilterStringResources.pesdk_filter_asset_k2));
        list2.add(new FilterItem("imgly_lut_nogreen", FilterStringResources.pesdk_filter_asset_noGreen));
        data.add(new FolderItem("imgly_filter_category_warm", FilterStringResources.pesdk_filter_folder_warm, ImageSource.create(FilterDrawableResources.pesdk_filter_category_warm), list2));

        // The legacy folder is the largest at thirty-two items, and it holds most of the LUT ids
        // whose asset classes are defined in this package, from pale through twilight.
        list2.clear();
        list2.add(new FilterItem("imgly_lut_ancient", FilterStringResources.pesdk_filter_asset_ancient));
        list2.add(new FilterItem("imgly_lut_cottoncandy", FilterStringResources.pesdk_filter_asset_candy));
        list2.add(new FilterItem("imgly_lut_classic", FilterStringResources.pesdk_filter_asset_classic));
        list2.add(new FilterItem("imgly_lut_colorful", FilterStringResources.pesdk_filter_asset_colorful));
        list2.add(new FilterItem("imgly_lut_creamy", FilterStringResources.pesdk_filter_asset_creamy));
        list2.add(new FilterItem("imgly_lut_fixie", FilterStringResources.pesdk_filter_asset_fixie));
        list2.add(new FilterItem("imgly_lut_food", FilterStringResources.pesdk_filter_asset_food));
        list2.add(new FilterItem("imgly_lut_fridge", FilterStringResources.pesdk_filter_asset_fridge));
        list2.add(new FilterItem("imgly_lut_clam", FilterStringResources.pesdk_filter_asset_glam));
        list2.add(new FilterItem("imgly_lut_gobblin", FilterStringResources.pesdk_filter_asset_goblin));
        list2.add(new FilterItem("imgly_lut_highcontrast", FilterStringResources.pesdk_filter_asset_hicon));
        list2.add(new FilterItem("imgly_lut_highcarb", FilterStringResources.pesdk_filter_asset_carb));
        list2.add(new FilterItem("imgly_lut_k1", FilterStringResources.pesdk_filter_asset_k1));
        list2.add(new FilterItem("imgly_lut_k6", FilterStringResources.pesdk_filter_asset_k6));
        list2.add(new FilterItem("imgly_lut_keen", FilterStringResources.pesdk_filter_asset_keen));
        list2.add(new FilterItem("imgly_lut_lomo", FilterStringResources.pesdk_filter_asset_lomo));
        list2.add(new FilterItem("imgly_lut_lomo100", FilterStringResources.pesdk_filter_asset_lomo100));
        list2.add(new FilterItem("imgly_lut_lucid", FilterStringResources.pesdk_filter_asset_lucid));
        list2.add(new FilterItem("imgly_lut_mellow", FilterStringResources.pesdk_filter_asset_mellow));
        list2.add(new FilterItem("imgly_lut_neat", FilterStringResources.pesdk_filter_asset_neat));
        list2.add(new FilterItem("imgly_lut_pale", FilterStringResources.pesdk_filter_asset_pale));
        list2.add(new FilterItem("imgly_lut_pitched", FilterStringResources.pesdk_filter_asset_pitched));
        list2.add(new FilterItem("imgly_lut_polasx", FilterStringResources.pesdk_filter_asset_sx));
        list2.add(new FilterItem("imgly_lut_pro400", FilterStringResources.pesdk_filter_asset_pro400));
        list2.add(new FilterItem("imgly_lut_quozi", FilterStringResources.pesdk_filter_asset_quozi));
        list2.add(new FilterItem("imgly_lut_settled", FilterStringResources.pesdk_filter_asset_settled));
        list2.add(new FilterItem("imgly_lut_seventies", FilterStringResources.pesdk_filter_asset_70s));
        list2.add(new FilterItem("imgly_lut_soft", FilterStringResources.pesdk_filter_asset_soft));
        list2.add(new FilterItem("imgly_lut_steel", FilterStringResources.pesdk_filter_asset_steel));
        list2.add(new FilterItem("imgly_lut_summer", FilterStringResources.pesdk_filter_asset_summer));
        list2.add(new FilterItem("imgly_lut_tender", FilterStringResources.pesdk_filter_asset_tender));
        list2.add(new FilterItem("imgly_lut_twilight", FilterStringResources.pesdk_filter_asset_twilight));
        // The seventh and last folder, making eight top-level entries in data in total.
        data.add(new FolderItem("imgly_filter_category_legacy", FilterStringResources.pesdk_filter_folder_legacy, ImageSource.create(FilterDrawableResources.pesdk_filter_category_legacy), list2));

        // Empties list2 once the last folder has been built; data holds FolderItem objects and
        // never holds list2 directly.
        list2.clear();

        // Every call builds new item objects and lists, so a caller that edits the returned list
        // does not change the result of a later call.
        return data;
    }
}
