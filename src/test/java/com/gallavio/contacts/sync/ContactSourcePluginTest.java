/*
 * Round-trips the sync anchor of the ContactSourcePlugin singleton on a Robolectric application:
 * set, save, re-init and read back, then reset, re-init and read back zero. Since getInstance
 * keeps handing back the same plugin, init is called again after each change so the value checked
 * is the one read at start.
 */
package com.gallavio.contacts.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.gallavio.contacts.syncml.spds.SyncMLAnchor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSourcePluginTest {

    /**
     * The anchor is stored, and a reset one is read back as zero at the next start (a slow sync).
     */
    @Test
    public void storedAnchorIsReadBackAndAResetOneAsZero() {
        Context context = RuntimeEnvironment.getApplication();
        ContactSourcePlugin plugin = ContactSourcePlugin.getInstance();
        plugin.init(context);

        SyncMLAnchor anchor = (SyncMLAnchor) plugin.getSyncSource().getSyncAnchor();
        anchor.setLast(1234L);
        plugin.saveAnchor();
        plugin.init(context);
        // Getting 1234 back shows that the value set on the anchor object survived saveAnchor and
        // the second init.
        assertEquals(1234L, ((SyncMLAnchor) plugin.getSyncSource().getSyncAnchor()).getLast());

        plugin.reset();
        plugin.init(context);
        assertEquals(0L, ((SyncMLAnchor) plugin.getSyncSource().getSyncAnchor()).getLast());
    }
}
