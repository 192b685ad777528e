/*
 * Checks that the upload and download view-state factories turn a TransferState into the matching
 * TransferViewState. The Localization is a dynamic proxy whose texts echo their key and argument,
 * so each assertion can read which key and which tag or number produced a field. The running case
 * compares one whole Running value, while the stopped cases check chosen getters and the Idle
 * singleton.
 */
package com.gallavio.client.ui.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.gallavio.client.localization.Localization;
import com.gallavio.transfer.TransferItemInfo;
import com.gallavio.transfer.TransferState;
import com.gallavio.transfer.TransferStatus;
import com.gallavio.util.Progress;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class TransferViewStateFactoryTest {

    /** Texts name their key and tag (or number), e.g. "transferview_title_running/upload". */
    private static final Localization LOCALIZATION = (Localization) Proxy.newProxyInstance(
            Localization.class.getClassLoader(), new Class<?>[]{Localization.class},
            (proxy, method, args) -> {
                // getLanguageWithTag gives key/tag, so a title shows both its key and whether the
                // upload or the download tag was passed.
                if (method.getName().equals("getLanguageWithTag")) {
                    return args[0] + "/" + args[1];
                } else if (method.getName().equals("getLanguageWithNumber")) {
                    return args[0] + ":" + args[1];
                }
                // Any other Localization method throws, so a factory that calls a method beyond
                // these two fails the test.
                throw new UnsupportedOperationException(method.getName());
            });

    private static final TransferItemInfo ITEM = new TransferItemInfo("a.jpg", 2048L, "picture", "/thumbs/a.jpg");

    @Test
    public void uploadRunningCarriesItemProgressAndUploadTexts() {
        // The same Progress instance is passed in and is expected unchanged inside the Running
        // state.
        Progress progress = new Progress(1024, 2048);
        TransferViewState state = new UploadTransferViewStateFactory(LOCALIZATION)
                .createViewState(new TransferState<>(TransferStatus.Running.INSTANCE, ITEM, progress, 3));

        // The expected Running is compared by equals over every field: the title with the upload
        // tag, the details numbered by the count 3, then the item's name, size, type and thumbnail
        // path in constructor order.
        assertEquals(new TransferViewState.Running("transferview_title_running/upload", "transferview_details:3",
                "a.jpg", 2048L, progress, "picture", "/thumbs/a.jpg"), state);
    }

    @Test
    public void stoppedStatesUseTheNotRunningDetailsAndTheDownloadTag() {
        DownloadTransferViewStateFactory factory = new DownloadTransferViewStateFactory(LOCALIZATION);

        // No upgrade: the NeedStorage title with its own subtitle.
        TransferViewState.NeedStorageNoUpgrade noUpgrade = (TransferViewState.NeedStorageNoUpgrade) factory.createViewState(
                new TransferState<>(TransferStatus.NeedStorageNoUpgrade.INSTANCE, ITEM, null, 2));
        assertEquals("transferview_title_needstorage/download", noUpgrade.getTitle());
        assertEquals("transferview_subtitle_needstorage_noupgrade/download", noUpgrade.getSubtitle());
        // A stopped status switches the details key to transferview_details_noconnection, still
        // numbered by the count, here 2.
        assertEquals("transferview_details_noconnection:2", noUpgrade.getDetails());

        // Without item and count: no file data, no details.
        TransferViewState.Paused paused = (TransferViewState.Paused) factory.createViewState(
                new TransferState<TransferItemInfo>(TransferStatus.Paused.INSTANCE, null, null, null));
        // A null item leaves the file name null instead of failing.
        assertNull(paused.getFileName());
        // A null count gives no details text at all.
        assertNull(paused.getDetails());

        // Idle is checked by identity, so the factory must hand back the shared INSTANCE rather
        // than a new object.
        assertSame(TransferViewState.Idle.INSTANCE,
                factory.createViewState(new TransferState<TransferItemInfo>(TransferStatus.Idle.INSTANCE, null, null, null)));
    }
}
