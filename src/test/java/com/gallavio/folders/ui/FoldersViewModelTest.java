/*
 * Tests FoldersViewModel on its own: FolderIntent values are pushed through a PublishSubject, and
 * results are read from the latest ModelState and from the list of emitted events. setUp builds
 * the model on a repository for a signed-in account whose root holds one item. It subscribes to
 * events, hands the intents to processIntents, sends InitializeWithRoot, and waits until loading
 * is over and a path exists. Every later intent acts on that loaded root, and every check waits on
 * a condition instead of assuming that an intent takes effect at once.
 */
package com.gallavio.folders.ui;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.folders.BackFolder;
import com.gallavio.folders.CreateFolder;
import com.gallavio.folders.FolderIntent;
import com.gallavio.folders.FolderPath;
import com.gallavio.folders.FoldersViewRepository;
import com.gallavio.folders.InitializeWithRoot;
import com.gallavio.folders.MoveFilesToFolder;
import com.gallavio.folders.OpenSubFolder;
import com.gallavio.folders.RenameCurrentFolder;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class FoldersViewModelTest {

    private SapiServer server;
    private long item;
    private FoldersViewModel viewModel;
    /**
     * A PublishSubject passes values only to current subscribers, so processIntents must run
     * before the first onNext, as it does in setUp.
     */
    private final PublishSubject<FolderIntent> intents = PublishSubject.create();
    /**
     * Events are collected in order of emission, so the tests can index them.
     */
    private final List<FoldersViewModel.Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestAccount.signIn();
        item = server.addItem("demo", "notes.txt", "file");
        Configuration configuration = Controller.getInstance().getConfiguration();
        viewModel = new FoldersViewModel(new FoldersViewRepository(CompositionRoot.getMediaClient(),
                CompositionRoot.getFolderClient(), configuration), 100);
        viewModel.getEvents().subscribe(events::add);
        viewModel.processIntents(intents, null);
        intents.onNext(InitializeWithRoot.INSTANCE);
        // A non-empty path shows that the root has been loaded, not just that the first request
        // has ended.
        waitFor(() -> !state().isLoading() && !state().getCurrentPath().isEmpty());
    }

    @After
    public void tearDown() {
        // Null when signIn threw before the field was assigned.
        if (server != null) {
            server.stop();
        }
    }

    /** A folder created in the root, opened and renamed, holds the root's item moved into it. */
    @Test
    public void aCreatedFolderIsRenamedAndHoldsAMovedItem() throws Exception {
        // The root starts with only notes.txt.
        assertEquals(1, state().getEntries().size());
        intents.onNext(new CreateFolder("Trips"));
        waitFor(() -> !state().isLoading() && state().getEntries().size() == 2);
        // The new folder is listed first, ahead of the item.
        FoldersViewRepository.FolderEntry trips = (FoldersViewRepository.FolderEntry) state().getEntries().get(0);
        assertEquals("Trips", trips.getName());

        intents.onNext(new OpenSubFolder(trips));
        // Two path entries mean the root followed by Trips.
        waitFor(() -> !state().isLoading() && state().getCurrentPath().getEntries().size() == 2);
        // Kept from before the rename and used later as the move target.
        FolderPath path = state().getCurrentPath();
        intents.onNext(new RenameCurrentFolder("Holidays"));
        // Nothing countable changes on a rename, so the wait is only for loading to end.
        waitFor(() -> !state().isLoading());
        intents.onNext(BackFolder.INSTANCE);
        waitFor(() -> !state().isLoading() && state().getCurrentPath().getEntries().size() == 1);
        assertEquals("Holidays", ((FoldersViewRepository.FolderEntry) state().getEntries().get(0)).getName());

        // The item is named by its id as a string.
        intents.onNext(new MoveFilesToFolder(Collections.singleton(String.valueOf(item)), path));
        waitFor(() -> !state().isLoading() && state().getEntries().size() == 1);
        // The single entry is the moved item rather than the Holidays folder, so after the move
        // the state shows the target folder's contents.
        assertEquals(String.valueOf(item), ((FoldersViewRepository.Item) state().getEntries().get(0)).getGuid());
    }

    /** An empty name and the name of a sibling are refused with the server's error code. */
    @Test
    public void emptyAndDuplicateNamesShowTheServersError() throws Exception {
        intents.onNext(new CreateFolder("Trips"));
        waitFor(() -> !state().isLoading() && state().getEntries().size() == 2);
        // Sent only after the first create finished, so the folder already exists and this one
        // must be refused.
        intents.onNext(new CreateFolder("Trips"));
        waitFor(() -> events.size() == 1);
        intents.onNext(new CreateFolder(""));
        waitFor(() -> events.size() == 2);
        assertTrue(events.get(0) instanceof FoldersViewModel.Event.Error);
        assertTrue(((FoldersViewModel.Event.Error) events.get(0)).getMessage().startsWith("FOLDER-"));
        assertTrue(((FoldersViewModel.Event.Error) events.get(1)).getMessage().startsWith("FOLDER-"));
        // Still 2 entries, so neither refused create changed the listing.
        assertEquals(2, state().getEntries().size());
    }

    private ModelState state() {
        return viewModel.getLatestViewState();
    }
}
