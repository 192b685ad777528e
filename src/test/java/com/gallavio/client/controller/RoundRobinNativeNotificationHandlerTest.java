package com.gallavio.client.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.ui.family.FamilyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class RoundRobinNativeNotificationHandlerTest {

    private SapiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A week after the last notice (my connections), the weekly check passes the space saver (the
     * phone holds nothing to free) and picks the family notice, the user having no family; the
     * feed's hint is then the family one, and its button opens the family screen.
     */
    @Test
    public void aWeekLaterTheFamilyNoticeAndHintShow() throws Exception {
        server = TestAccount.signIn();
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setLastNativeNotificationUserAlertType(NotificationTriggerFactory.Type.MY_CONNECTION);
        configuration.setLastNativeNotificationUserAlertTimestamp(0);
        new RoundRobinNativeNotificationHandler(Controller.getInstance()).checkAndNotifyIfNeeded();
        assertEquals(NotificationTriggerFactory.Type.FAMILY, configuration.getLastNativeNotificationUserAlertType());

        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        home.findViewById(R.id.main_screen_highlights).performClick();
        TestAccount.waitFor(() -> home.findViewById(R.id.btn_feature_hint_enable) != null);
        assertEquals(Controller.getInstance().getLocalization().getLanguage("highlight_fh_title__family"),
                ((TextView) home.findViewById(R.id.txt_feature_hint_title)).getText().toString());
        home.findViewById(R.id.btn_feature_hint_enable).performClick();
        assertEquals(FamilyActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
