package com.gallavio.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyActivityTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The family screen, opened as the family hint opens it, offers to create a family; once
     * created, and a second account has joined, its members tab lists both.
     */
    @Test
    public void aCreatedFamilyShowsItsMembers() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        server.addAccount("kim", "kim");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        configuration.save();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.FAMILY_SCREEN);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FamilyActivity.class.getName(), open.getComponent().getClassName());
        FamilyActivity screen = Robolectric.buildActivity(FamilyActivity.class, open).setup().get();
        View content = screen.findViewById(android.R.id.content);
        Button create = (Button) find(content, Button.class);
        waitFor(create::isShown);

        create.performClick();
        waitFor(() -> !create.isShown());
        server.joinFamily("kim", "demo");
        ViewPager pager = (ViewPager) find(content, ViewPager.class);
        pager.setCurrentItem(2);
        waitFor(() -> {
            ListView members = (ListView) find(pager.getChildAt(pager.getChildCount() - 1), ListView.class);
            return members != null && members.getAdapter() != null && members.getAdapter().getCount() == 2;
        });
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
