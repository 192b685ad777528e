package com.gallavio.contacts.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.gallavio.contacts.syncml.spds.SyncMLAnchor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSourcePluginTest {

    /**
     * Without ContactsSync.init no sync may start; a reset anchor is stored, so the next start
     * reads it back as zero (a slow sync).
     */
    @Test
    public void resetAnchorIsStoredAndInitWithoutContactsSyncDoesNotStart() {
        Context context = RuntimeEnvironment.getApplication();
        ContactSourcePlugin plugin = ContactSourcePlugin.getInstance();
        assertFalse(plugin.init(context));

        SyncMLAnchor anchor = (SyncMLAnchor) plugin.getSyncSource().getSyncAnchor();
        anchor.setLast(1234L);
        plugin.saveAnchor();
        plugin.init(context);
        assertEquals(1234L, ((SyncMLAnchor) plugin.getSyncSource().getSyncAnchor()).getLast());

        plugin.reset();
        plugin.init(context);
        assertEquals(0L, ((SyncMLAnchor) plugin.getSyncSource().getSyncAnchor()).getLast());
    }
}
