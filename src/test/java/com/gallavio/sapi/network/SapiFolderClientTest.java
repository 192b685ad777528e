/*
 * Exercises FolderClient against a SapiServer for a signed-in account. setUp starts the server,
 * logs anna in through a provider from SapiAuthenticationTest.Session, and keeps the first root
 * folder. Each test builds folders under that root and checks listings, name rules, cascading
 * deletes, share links and cursor paging. assertSapiError pulls the SAPI error code out of a
 * failed blocking call.
 */
package com.gallavio.sapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallavio.folder.model.Folder;
import com.gallavio.folder.sapi.FolderClient;
import com.gallavio.folder.sapi.FolderLink;
import com.gallavio.login.sapi.LoginSapi;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapi.utils.ListExtensionsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sapiserver.SapiServer;

/**
 * The folder client of a signed-in account against the stand-in server's folder tree.
 */
@RunWith(RobolectricTestRunner.class)
public class SapiFolderClientTest {

    private SapiServer server;
    private FolderClient client;
    private Folder root;

    @Before
    public void setUp() throws Exception {
        server = SapiServer.start();
        server.addAccount("anna", "secret");
        // The login runs once here so that every client call in the tests goes out with the stored
        // validation key.
        IAuthenticatedRestProvider rest = new SapiAuthenticationTest.Session().restProvider(server, "anna", "secret");
        rest.createAuthenticatedRestService(LoginSapi.class).login().execute();
        client = new FolderClient(rest);
        // The tests assume the account has at least one root folder and use the first one as the
        // parent of everything they create.
        root = client.getRootFolders().blockingGet().get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFolderIsCreatedRenamedGivenAnItemAndListedBack() {
        // addItem returns the id of the new item, which the folder calls take in a list.
        long item = server.addItem("anna", "beach.jpg", "picture");

        // getData takes the created folder out of the call's response wrapper.
        Folder created = client.createFolder("Trips", root.getId()).blockingGet().getData();
        client.renameFolder(created.getId(), "Holidays").blockingGet();
        client.addToFolder(List.of(item), created.getId()).blockingAwait();

        // The root lists only its direct children, here the single renamed folder.
        List<Folder> listed = client.listFolder(root.getId()).blockingGet();
        assertEquals(1, listed.size());
        assertEquals("Holidays", listed.get(0).getName());
        assertEquals(Long.valueOf(root.getId()), listed.get(0).getParentId());
        client.removeFromFolder(List.of(item), created.getId()).blockingAwait();
    }

    @Test
    public void folderNamesAreCheckedWithinTheirParent() {
        client.createFolder("Trips", root.getId()).blockingGet();
        // A name that differs from an existing sibling only in case, a blank name, and renaming
        // the root folder each fail, and each with its own code.
        assertSapiError("FOLDER-1002", () -> client.createFolder("trips", root.getId()).blockingGet());
        assertSapiError("FOLDER-1001", () -> client.createFolder(" ", root.getId()).blockingGet());
        assertSapiError("FOLDER-1003", () -> client.renameFolder(root.getId(), "Top").blockingGet());
    }

    @Test
    public void deletingAFolderDeletesItsSubfoldersAndLinks() {
        Folder parent = client.createFolder("A", root.getId()).blockingGet().getData();
        Folder child = client.createFolder("B", parent.getId()).blockingGet().getData();
        // The link is on the child, so this test checks that deleting the parent also removes
        // links on its subfolders.
        client.shareLink(child.getId()).blockingGet();

        client.deleteFolders(List.of(parent.getId())).blockingGet();

        // Given an empty id list, the call here returns the account's folders, and only the root
        // remains.
        List<Folder> all = client.getFolders(Collections.emptyList()).blockingGet();
        assertEquals(1, all.size());
        assertEquals(root.getId(), all.get(0).getId());
        // Limit 100 and a null cursor ask for the first page of links.
        assertTrue(client.getLinks(Collections.emptyList(), 100, null).blockingGet().isEmpty());
    }

    @Test
    public void aLinkMarksItsFolderSharedUntilItIsDeleted() {
        Folder folder = client.createFolder("Shared", root.getId()).blockingGet().getData();

        // Sets a password and the value 60 and returns the link's URL. The listing below then
        // reports that a password is set and an expiry later than the creation date.
        String url = client.shareLinkWithPermissions(folder.getId(), "pw", 60L, null).blockingGet();

        List<FolderLink> links = client.getLinks(List.of(folder.getId()), 100, null).blockingGet();
        assertEquals(url, links.get(0).getUrl());
        assertTrue(links.get(0).getPassword());
        assertTrue(links.get(0).getExpires() > links.get(0).getCreateddate());
        // While its link exists, the folder shows as shared in its parent's listing.
        assertTrue(client.listFolder(root.getId()).blockingGet().get(0).getShared());

        client.deleteLinks(List.of(folder.getId())).blockingAwait();
        assertFalse(client.listFolder(root.getId()).blockingGet().get(0).getShared());
    }

    @Test
    public void linksArePagedByCursor() {
        for (String name : Arrays.asList("A", "B", "C")) {
            // Creates folders A, B and C under the root, each with one link, so there are three
            // links in all.
            client.createLink(client.createFolder(name, root.getId()).blockingGet().getData().getId()).blockingGet();
        }
        // With page size 2 and no cursor, the first page holds two of the three links.
        List<FolderLink> first = client.getLinks(Collections.emptyList(), 2, null).blockingGet();
        assertEquals(2, first.size());
        // The cursor taken from the first page gives the one remaining link, C, and the last page
        // carries no further cursor.
        List<FolderLink> rest = client.getLinks(Collections.emptyList(), 2, ListExtensionsKt.cursor(first)).blockingGet();
        assertEquals(1, rest.size());
        assertEquals("C", rest.get(0).getName());
        assertFalse(ListExtensionsKt.hasCursor(rest));
    }

    /**
     * Fails the test unless the call throws something whose cause is a SAPIException with the
     * given code. fail() sits after the try, so its own AssertionError is not swallowed by the
     * catch of Throwable. A cause of another type ends the test with a ClassCastException.
     */
    private static void assertSapiError(String code, ThrowingRunnable call) {
        try {
            call.run();
        } catch (Throwable e) {
            assertEquals(code, ((SAPIException) e.getCause()).getCode());
            return;
        }
        fail();
    }
}
