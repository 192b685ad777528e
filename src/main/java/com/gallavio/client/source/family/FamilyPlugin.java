package com.gallavio.client.source.family;

import com.gallavio.client.refreshable.RefreshablePlugin;

/**
 * The family hub as a refreshable plugin: its metadata table holds the items posted to the
 * family; beside it are the family's members and pending invites, and the classes of the views
 * the family screen shows in its tabs (documents, gallery, members).
 */
public class FamilyPlugin extends RefreshablePlugin {

    public static final int FAMILY_ID = 4096;

    private final FamilyMembers familyMembers = new FamilyMembers();
    private final FamilyInvites familyInvites = new FamilyInvites();

    private Class<?> docsTabViewClass;
    private Class<?> galleryTabViewClass;
    private Class<?> membersTabViewClass;

    public FamilyPlugin() {
        super(FAMILY_ID, "family");
    }

    public FamilyMembers getFamilyMembers() {
        return familyMembers;
    }

    public FamilyInvites getFamilyInvites() {
        return familyInvites;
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
}
