package com.gallavio.client.source.family;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.Collections;

/**
 * The family hub as a refreshable plugin: its metadata table holds the items posted to the
 * family; beside it are the family's members and pending invites, and the classes of the views
 * the family screen shows in its tabs (documents, gallery, members).
 */
public class FamilyPlugin extends RefreshablePlugin {

    private static final String TAG_LOG = FamilyPlugin.class.getSimpleName();

    public static final int FAMILY_ID = 4096;

    private static final String METADATA_TABLE_NAME = "family_metadata";
    private static final String[] METADATA_COL_NAMES =
            {"_id", "guid", "name", "media_type", "size", "creation_date", "owner"};
    private static final int[] METADATA_COL_TYPES = {
            Table.TYPE_LONG,   // _id
            Table.TYPE_STRING, // guid
            Table.TYPE_STRING, // name
            Table.TYPE_STRING, // media_type
            Table.TYPE_LONG,   // size
            Table.TYPE_LONG,   // creation_date
            Table.TYPE_STRING, // owner: the user id of the member who posted it
    };

    private final Table metadataTable;
    private final FamilyMembers familyMembers;
    private final FamilyInvites familyInvites;

    private Class<?> docsTabViewClass;
    private Class<?> galleryTabViewClass;
    private Class<?> membersTabViewClass;

    public FamilyPlugin() {
        this(PlatformFactory.createTable(METADATA_TABLE_NAME, METADATA_COL_NAMES, METADATA_COL_TYPES, 0),
                new FamilyMembers(), new FamilyInvites());
    }

    FamilyPlugin(Table metadataTable, FamilyMembers familyMembers, FamilyInvites familyInvites) {
        super(FAMILY_ID, "family");
        this.metadataTable = metadataTable;
        this.familyMembers = familyMembers;
        this.familyInvites = familyInvites;
    }

    @Override
    public Table getMetadataTable() {
        return metadataTable;
    }

    public FamilyMembers getFamilyMembers() {
        return familyMembers;
    }

    public FamilyInvites getFamilyInvites() {
        return familyInvites;
    }

    /**
     * Forgets the family with the items: no members, no invites.
     */
    @Override
    public void reset() {
        super.reset();
        try {
            familyMembers.replaceMembers(Collections.emptyList());
            familyInvites.replaceInvites(Collections.emptyList());
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot reset the family", e);
        }
    }

    public void setDocsTabViewClass(Class<?> docsTabViewClass) {
        this.docsTabViewClass = docsTabViewClass;
    }

    public void setGalleryTabViewClass(Class<?> galleryTabViewClass) {
        this.galleryTabViewClass = galleryTabViewClass;
    }

    public void setMembersTabViewClass(Class<?> membersTabViewClass) {
        this.membersTabViewClass = membersTabViewClass;
    }

    public Class<?> getDocsTabViewClass() {
        return docsTabViewClass;
    }

    public Class<?> getGalleryTabViewClass() {
        return galleryTabViewClass;
    }

    public Class<?> getMembersTabViewClass() {
        return membersTabViewClass;
    }
}
