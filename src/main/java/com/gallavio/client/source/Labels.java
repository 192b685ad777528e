package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The user's labels (albums, highlights, faces, shared sets) and which items they hold: the
 * "labels" table, one row a label, and the "labels_membership" table, one row a label and item
 * guid.
 */
public class Labels {

    private static final String TAG_LOG = Labels.class.getSimpleName();

    public static final String LABELS_TABLE_NAME = "labels";
    public static final String LABELS_MEMBERSHIP_TABLE_NAME = "labels_membership";

    /**
     * Where a label comes from, as the server names it in the "origin" field.
     */
    public enum Origin {
        DEFAULT, SHARED, FACE, TAGGED, FLASHBACK, EVENT;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Highlights are the labels the server makes: flashbacks and events.
     */
    public static boolean isHighlightOrigin(String origin) {
        return Origin.FLASHBACK.toString().equals(origin) || Origin.EVENT.toString().equals(origin);
    }

    private static final String[] LABELS_COLUMNS = {
            "_id", "guid", "name", "set_id", "cover_id", "last_updated", "origin", "dirty",
            "synchronized", "deleted", "suggested", "item_count", "type", "collaborative", "created"
    };
    private static final int[] LABELS_TYPES = {
            Table.TYPE_LONG, Table.TYPE_STRING, Table.TYPE_STRING, Table.TYPE_LONG, Table.TYPE_LONG,
            Table.TYPE_LONG, Table.TYPE_STRING, Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_LONG,
            Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_STRING, Table.TYPE_LONG, Table.TYPE_LONG
    };

    private static final String[] MEMBERSHIP_COLUMNS = {"_id", "label_id", "item_guid"};
    private static final int[] MEMBERSHIP_TYPES = {Table.TYPE_LONG, Table.TYPE_LONG, Table.TYPE_STRING};

    private final Table table;
    private final Table labelsMemberShipTable;

    /**
     * The label type of items of the given server media types: "gallery" for pictures and
     * videos, "music" for audio, "docs" for files; null when none of them is known.
     */
    public static String getLabelTypeFromMediaTypes(Vector<String> mediaTypes) {
        if (mediaTypes == null) {
            return null;
        }
        if (mediaTypes.contains("picture") || mediaTypes.contains("video")) {
            return "gallery";
        }
        if (mediaTypes.contains("audio")) {
            return "music";
        }
        if (mediaTypes.contains("file")) {
            return "docs";
        }
        return null;
    }

    public Labels() {
        table = PlatformFactory.createTable(LABELS_TABLE_NAME, LABELS_COLUMNS, LABELS_TYPES,
                new int[]{1}, 0, true);
        labelsMemberShipTable = PlatformFactory.createTable(LABELS_MEMBERSHIP_TABLE_NAME,
                MEMBERSHIP_COLUMNS, MEMBERSHIP_TYPES, new int[]{1, 2}, 0, true);
    }

    public Table getTable() {
        return table;
    }

    public Table getLabelsMemberShipTable() {
        return labelsMemberShipTable;
    }

    /**
     * @return the label row of the local id, or null when there is none
     */
    public Tuple getLabelWithLabelId(long labelId) {
        try {
            table.open();
            QueryResult result = table.query(table.createQueryFilter(labelId));
            try {
                return result.hasMoreElements() ? result.nextElement() : null;
            } finally {
                result.close();
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read label " + labelId, e);
            return null;
        }
    }

    /**
     * @return the label of the local id, or null when there is none
     */
    public Label getLabel(long labelId) {
        Tuple tuple = getLabelWithLabelId(labelId);
        return tuple != null ? new Label(tuple) : null;
    }

    /**
     * The labels of that name, oldest first.
     */
    public List<Label> getLabelsByName(String name) {
        List<Label> found = new ArrayList<>();
        try {
            table.open();
            QueryFilter filter = table.createQueryFilter();
            filter.addValueFilter(table.getColIndexOrThrow("name"), true, 0, name);
            QueryResult result = table.query(filter);
            try {
                while (result.hasMoreElements()) {
                    found.add(new Label(result.nextElement()));
                }
            } finally {
                result.close();
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read labels named " + name, e);
        }
        return found;
    }

    /**
     * The labels holding the item, limited to the given origins.
     */
    public List<Label> getLabelsByItemGuid(String itemGuid, List<String> origins) {
        List<Label> labels = new ArrayList<>();
        try {
            labelsMemberShipTable.open();
            QueryFilter filter = labelsMemberShipTable.createQueryFilter();
            filter.addValueFilter(labelsMemberShipTable.getColIndexOrThrow("item_guid"), true, 0, itemGuid);
            QueryResult memberships = labelsMemberShipTable.query(filter);
            try {
                while (memberships.hasMoreElements()) {
                    Tuple membership = memberships.nextElement();
                    Label label = getLabel(membership.getLongField(membership.getColIndexOrThrow("label_id")));
                    if (label != null && origins.contains(label.getOrigin())) {
                        labels.add(label);
                    }
                }
            } finally {
                memberships.close();
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read labels of item " + itemGuid, e);
        }
        return labels;
    }

    /**
     * The items of the label that the given metadata table holds, in membership order; items of
     * the label that are not in the table (another source's, or not yet known) are left out.
     */
    public List<Tuple> getLabelItems(long labelId, Table metadataTable) {
        List<Tuple> items = new ArrayList<>();
        try {
            metadataTable.open();
            for (String itemGuid : getLabelItemGuids(labelId)) {
                Tuple item = MediaMetadataUtils.getItemFromGuid(itemGuid, metadataTable);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read items of label " + labelId, e);
        }
        return items;
    }

    /**
     * The guids of the label's items, in membership order, whatever source holds them.
     */
    public List<String> getLabelItemGuids(long labelId) {
        List<String> guids = new ArrayList<>();
        try {
            labelsMemberShipTable.open();
            QueryFilter filter = labelsMemberShipTable.createQueryFilter();
            filter.addValueFilter(labelsMemberShipTable.getColIndexOrThrow("label_id"), true, 0, labelId);
            QueryResult memberships = labelsMemberShipTable.query(filter);
            try {
                while (memberships.hasMoreElements()) {
                    Tuple membership = memberships.nextElement();
                    guids.add(membership.getStringField(membership.getColIndexOrThrow("item_guid")));
                }
            } finally {
                memberships.close();
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read items of label " + labelId, e);
        }
        return guids;
    }

    /**
     * Empties the labels and their memberships (on logout).
     */
    public void reset() {
        try {
            table.open();
            table.reset();
            labelsMemberShipTable.open();
            labelsMemberShipTable.reset();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot reset the labels", e);
        }
    }

    public void changeLabelDeleteField(long labelId, boolean deleted) {
        changeLabelField(labelId, "deleted", deleted);
    }

    public void changeLabelCollaborativeField(long labelId, boolean collaborative) {
        changeLabelField(labelId, "collaborative", collaborative);
    }

    public void changeLabelDirtyField(long labelId, boolean dirty) {
        changeLabelField(labelId, "dirty", dirty);
    }

    private void changeLabelField(long labelId, String column, boolean value) {
        try {
            table.open();
            Tuple row = table.createNewRow(labelId);
            row.setField(row.getColIndexOrThrow(column), value ? 1L : 0L);
            table.update(row);
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot change " + column + " of label " + labelId, e);
        }
    }

    /**
     * The label of a labels table row.
     */
    public static Label getLabel(Tuple tuple) {
        return new Label(tuple);
    }

    /**
     * The source whose items the label holds: the music, files or (for albums and any other
     * type) the gallery source.
     */
    public SourcePlugin getSourcePluginForLabel(RefreshablePluginManager pluginManager, Label label) {
        if ("music".equals(label.getLabelType())) {
            return pluginManager.getSourcePlugin(RefreshablePluginManager.MUSIC_ID);
        } else if ("docs".equals(label.getLabelType())) {
            return pluginManager.getSourcePlugin(RefreshablePluginManager.FILES_ID);
        }
        return pluginManager.getSourcePlugin(RefreshablePluginManager.GALLERY_ID);
    }

    /**
     * Removes the label's row and its memberships.
     */
    public void deleteLabel(long labelId) {
        try {
            labelsMemberShipTable.open();
            QueryFilter filter = labelsMemberShipTable.createQueryFilter();
            filter.addValueFilter(labelsMemberShipTable.getColIndexOrThrow("label_id"), true, 0, labelId);
            labelsMemberShipTable.deleteMatching(filter);
            table.open();
            table.delete(labelId);
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot delete label " + labelId, e);
        }
    }

    public void renameLabel(long labelId, String name) {
        try {
            table.open();
            Tuple row = table.createNewRow(labelId);
            row.setField(row.getColIndexOrThrow("name"), name);
            table.update(row);
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot rename label " + labelId, e);
        }
    }

    /**
     * Makes the label hold exactly these items (guids).
     */
    public void setLabelItems(long labelId, com.gallavio.org.json.me.JSONArray itemGuids) {
        try {
            labelsMemberShipTable.open();
            QueryFilter filter = labelsMemberShipTable.createQueryFilter();
            filter.addValueFilter(labelsMemberShipTable.getColIndexOrThrow("label_id"), true, 0, labelId);
            labelsMemberShipTable.deleteMatching(filter);
            for (int i = 0; itemGuids != null && i < itemGuids.length(); i++) {
                Tuple membership = labelsMemberShipTable.createNewRow();
                membership.setField(labelsMemberShipTable.getColIndexOrThrow("label_id"), labelId);
                membership.setField(labelsMemberShipTable.getColIndexOrThrow("item_guid"), itemGuids.optString(i));
                labelsMemberShipTable.insert(membership);
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot store the items of label " + labelId, e);
        }
    }

    /**
     * Adds the items of one label to another (those it does not hold yet).
     */
    public void moveItems(long fromLabelId, long toLabelId) {
        List<String> held = getLabelItemGuids(toLabelId);
        try {
            labelsMemberShipTable.open();
            for (String guid : getLabelItemGuids(fromLabelId)) {
                if (!held.contains(guid)) {
                    Tuple membership = labelsMemberShipTable.createNewRow();
                    membership.setField(labelsMemberShipTable.getColIndexOrThrow("label_id"), toLabelId);
                    membership.setField(labelsMemberShipTable.getColIndexOrThrow("item_guid"), guid);
                    labelsMemberShipTable.insert(membership);
                }
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot move the items of label " + fromLabelId, e);
        }
    }
}
