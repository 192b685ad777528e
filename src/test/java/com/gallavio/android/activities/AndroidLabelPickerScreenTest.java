package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidLabelPickerScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * "Save as album" on a highlight of the feed opens the label picker (LABEL_PICKER_SCREEN_ID);
     * the new album named there gets the highlight's items, on the server too.
     */
    @Test
    public void aHighlightSavedAsANewAlbumHoldsItsItemsOnTheServer() throws Exception {
        server = TestAccount.signIn();
        long first = server.addItem("demo", "a.jpg", "picture");
        long second = server.addItem("demo", "b.jpg", "picture");
        server.addLabel("demo", "Trip", "event", first, second);
        Controller controller = Controller.getInstance();
        controller.getRefreshTrigger().refresh(new int[] {2048}, false);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<AndroidMainScreen> homeController = Robolectric.buildActivity(AndroidMainScreen.class).setup();
        AndroidMainScreen home = homeController.get();
        home.findViewById(R.id.main_screen_highlights).performClick();
        RecyclerView feed = home.findViewById(R.id.labels_list);
        View[] card = new View[1];
        assertTrue("no highlight in the feed", TestAccount.settle(() -> (card[0] = AndroidAlbumViewTest.cardNamed(feed, "Trip")) != null));
        ActionMenuView menu = card[0].findViewById(R.id.label_row_menu);
        menu.getMenu().performIdentifierAction(R.id.menu_label_save, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("save as album opened no screen", pick);
        assertEquals(AndroidLabelPickerScreen.class.getName(), pick.getComponent().getClassName());
        AndroidLabelPickerScreen picker = Robolectric.buildActivity(AndroidLabelPickerScreen.class, pick).setup().get();
        EditText name = picker.findViewById(R.id.label_picker_new_name);
        assertEquals("Trip", name.getText().toString());
        name.setText("Holidays");
        picker.findViewById(R.id.label_picker_create).performClick();
        ShadowActivity pickerShadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, pickerShadow.getResultCode());

        homeController.pause();
        shadowOf(home).receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        Labels labels = controller.getLabels();
        assertTrue("the album was not made", TestAccount.settle(() -> !labels.getLabelsByName("Holidays").isEmpty()));
        homeController.resume();
        assertTrue("the album was not sent", TestAccount.settle(() -> labels.getLabelsByName("Holidays").get(0).getGuid() != null));
        labels.reset();
        controller.getLabelsSyncManager().sync(controller);
        List<Label> kept = labels.getLabelsByName("Holidays");
        assertEquals(1, kept.size());
        assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)),
                labels.getLabelItemGuids(kept.get(0).getId()));
    }
}
