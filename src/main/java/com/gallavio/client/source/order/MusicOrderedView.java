package com.gallavio.client.source.order;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.storage.Table;

import java.util.List;

/**
 * Ordered view for music items. Items are sorted by track title (falling back
 * to the item name) and can be filtered by title, album, artist and genre.
 */
public class MusicOrderedView extends ChronologicalOrderedView {

    public static final String SEARCH_MUSIC_TITLE = "MUSIC_TITLE";
    public static final String SEARCH_MUSIC_ALBUM = "MUSIC_ALBUM";
    public static final String SEARCH_MUSIC_ARTIST = "MUSIC_ARTIST";
    public static final String SEARCH_MUSIC_GENRE = "MUSIC_GENRE";

    public MusicOrderedView(Table table,
            SourcePlugin sourcePlugin,
            Controller controller) {
        super(table, sourcePlugin, controller, null);
    }

    /**
     * How to order the view: by the music criterion, then by guid (or id) descending.
     */
    @Override
    public String getSortOrder() {

        // The ORDER BY text is the criterion's order column followed by a tie-breaker. Items with
        // equal titles are ordered by guid read as an integer, newest first, and by id when guid
        // is null.
        StringBuffer coalesce = new StringBuffer();
        coalesce.append(getCriterion().getOrderColumn())
                .append(",")
                .append("COALESCE(")
                .append("CAST(" + "guid" + " AS INTEGER)")
                .append("," + "id")
                .append(") DESC");
        return coalesce.toString();
    }

    /**
     * Override the superclass to filter also for music title, album, artist
     * and genre.
     */
    @Override
    protected void getSpecificSelectionInfo (String type, String search) {

        // Each known filter type maps to an index from 0 to 3. Any other type maps to -1 and adds
        // no condition. A null type throws NullPointerException in the String switch.
        int index;
        switch(type){
            
            case SEARCH_MUSIC_TITLE:
                index = 0;
                break;
            case SEARCH_MUSIC_ALBUM:
                index = 1;
                break;
            case SEARCH_MUSIC_ARTIST:
                index = 2;
                break;
            case SEARCH_MUSIC_GENRE:
                index = 3;
                break;
            default:
                index = -1;
                break;
        }
        
        switch(index){
        
            case 0:{
                // Every filter adds one " LIKE ?" condition and exactly one argument, so
                // selectionParameters and args stay in step. The search is wrapped in % so it
                // matches anywhere in the field. A null search becomes the text %null%.
                selectionParameters.put("trackTitle", " LIKE ?");
                args.add("%"+search+"%");
                break;
            }
            case 1:{
                selectionParameters.put("trackAlbum", " LIKE ?");
                args.add("%"+search+"%");
                break;
            }
            case 2:{
                selectionParameters.put("trackArtist", " LIKE ?");
                args.add("%"+search+"%");
                break;
            }
            case 3:{
                selectionParameters.put("trackGenre", " LIKE ?");
                args.add("%"+search+"%");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Empty titles count as missing through NULLIF, so those items sort by name. The sort is
     * case-insensitive and ascending. No space comes before COLLATE; SQLite still reads ")COLLATE
     * NOCASE ASC" correctly.
     */
    public static MediaOrderingCriterion getCriterion() {
        // Sort by track title, falling back to the item name when the title is empty
        StringBuffer buffer = new StringBuffer();
        buffer.append("COALESCE(")
        .append("NULLIF(").append("trackTitle").append(",''),")
        .append("name")
        .append(")")
        .append("COLLATE NOCASE").append(" ").append("ASC");
        return new MediaOrderingCriterion(buffer.toString());
    }

    /**
     * Override the superclass to add all the fields as a criterion for filtering.
     */
    @Override
    public void fillChildrenFilters(List<String> filtersList) {
        // Filters are added in this order, which is not the index order used in
        // getSpecificSelectionInfo.
        filtersList.add(SEARCH_MUSIC_ALBUM);
        filtersList.add(SEARCH_MUSIC_TITLE);
        filtersList.add(SEARCH_MUSIC_ARTIST);
        filtersList.add(SEARCH_MUSIC_GENRE);
    }
}
