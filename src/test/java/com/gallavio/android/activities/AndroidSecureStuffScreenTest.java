package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidSecureStuffScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** "This device" (SECURE_STUFF_SCREEN_ID) tells, for the gallery, how many of the phone's items are backed up. */
    @Test
    public void thisDeviceCountsTheGallerysItemsOnThePhone() throws Exception {
        server = TestAccount.signIn();

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.SECURE_STUFF_SCREEN_ID);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidSecureStuffScreen.class.getName(), opened.getComponent().getClassName());
        AndroidSecureStuffScreen screen = Robolectric.buildActivity(AndroidSecureStuffScreen.class, opened).setup().get();
        ListView sources = screen.findViewById(R.id.secure_stuff_sources);
        assertTrue("no source listed", TestAccount.settle(() -> sources.getAdapter().getCount() == 1));
        assertEquals("Photos and videos: 0 backed up, 0 not backed up", sources.getAdapter().getItem(0));
    }
}
