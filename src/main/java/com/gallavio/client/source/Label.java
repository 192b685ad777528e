package com.gallavio.client.source;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.dal.CoverRepository;
import com.gallavio.label.model.Cover;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row of the labels table.
 */
public class Label implements java.io.Serializable {

    private final long id;
    private final String guid;
    private String name;
    private final String origin;
    private long setId;
    private final long coverId;
    private long itemsCount;
    private final long created;
    private String labelType;

    public Label(Tuple tuple) {
        id = ((Number) tuple.getKey()).longValue();
        guid = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("guid"));
        name = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("name"));
        origin = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("origin"));
        setId = longOrDefault(tuple, "set_id", -1L);
        coverId = longOrDefault(tuple, "cover_id", -1L);
        itemsCount = longOrDefault(tuple, "item_count", 0L);
        created = longOrDefault(tuple, "created", 0L);
        labelType = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("type"));
    }

    /**
     * A label made on the device, not stored yet (id -1 until it is).
     */
    public Label(long id, String name) {
        this.id = id;
        this.guid = null;
        this.name = name;
        this.origin = Labels.Origin.DEFAULT.toString();
        this.setId = -1L;
        this.coverId = -1L;
        this.itemsCount = 0L;
        this.created = 0L;
    }

    private static long longOrDefault(Tuple tuple, String column, long defaultValue) {
        Long value = tuple.getLongFieldOrNullIfUndefined(tuple.getColIndexOrThrow(column));
        return value != null ? value : defaultValue;
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrigin() {
        return origin;
    }

    public long getSetId() {
        return setId;
    }

    public void setSetId(long setId) {
        this.setId = setId;
    }

    /**
     * The cover last set for this label, or null when none was.
     */
    public Cover getCover() {
        return CoverRepository.getInstance().getCover(id);
    }

    public long getCoverId() {
        return coverId;
    }

    public long getItemsCount() {
        return itemsCount;
    }

    /**
     * "gallery" for albums of pictures and videos, "docs" for sets of other items (see
     * Labels.getLabelTypeFromMediaTypes).
     */
    /**
     * The day the label was made, in the device's medium date format; empty when it is not known.
     */
    public String getDateRepresentation() {
        if (created <= 0) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(created));
    }

    /**
     * Counts again the label's items that the source holds (the stored count is the server's),
     * for {@link #getLabelItemsAndState}. Reads the tables: not on the main thread.
     */
    public void buildLabelItemAndShareString(SourcePlugin sourcePlugin) {
        itemsCount = Controller.getInstance().getLabels()
                .getLabelItems(id, sourcePlugin.getMetadataTable()).size();
    }

    /**
     * "N items", and whether the label is shared.
     */
    public String getLabelItemsAndState(Localization localization) {
        String key = haveBeenShared() ? "label_items_count_shared" : "label_items_count";
        return localization.getLanguageWithNumber(key, (int) itemsCount);
    }

    public String getLabelType() {
        return labelType;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public boolean isDefaultOrigin() {
        return Labels.Origin.DEFAULT.toString().equals(origin);
    }

    public boolean isFace() {
        return Labels.Origin.FACE.toString().equals(origin);
    }

    /**
     * Highlights are the labels the server makes: flashbacks and events.
     */
    public boolean isHighlight() {
        return Labels.Origin.FLASHBACK.toString().equals(origin) || Labels.Origin.EVENT.toString().equals(origin);
    }

    /**
     * A label gets a share set id once it is shared.
     */
    public boolean haveBeenShared() {
        return setId != -1;
    }

    /**
     * The item of the source that is the label's cover: the one the server names as cover, else
     * the label's first item there; null when the source holds none of them.
     */
    public Tuple getCoverItemTuple(SourcePlugin sourcePlugin) {
        if (sourcePlugin == null) {
            return null;
        }
        Tuple cover = coverId > 0
                ? MediaMetadataUtils.getItemFromGuid(String.valueOf(coverId), sourcePlugin.getMetadataTable())
                : null;
        if (cover == null) {
            List<Tuple> items = Controller.getInstance().getLabels().getLabelItems(id, sourcePlugin.getMetadataTable());
            cover = items.isEmpty() ? null : items.get(0);
        }
        return cover;
    }
}
