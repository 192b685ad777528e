package com.gallavio.ui.emailinvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class EmailInvitationViewTest {

    private SapiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * With no address, the card asks for one; saving it files it on the server, which mails the
     * validation link, and the card then asks to confirm that address.
     */
    @Test
    public void theCardSavesTheAddress() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        configuration.save();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmailInvitationView card = new EmailInvitationView(activity);
        activity.setContentView(card);
        card.bind();
        View saveLayout = card.findViewById(R.id.email_invitation_save_layout);
        waitFor(() -> saveLayout.getVisibility() == View.VISIBLE);

        ((EditText) card.findViewById(R.id.email_invitation_address)).setText("me@example.com");
        card.findViewById(R.id.email_invitation_save_button).performClick();
        TextView text = card.findViewById(R.id.email_invitation_text);
        waitFor(() -> text.getText().toString().contains("me@example.com"));

        assertNotNull(server.getEmailValidationToken("demo", "me@example.com"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.email_invitation_verify_layout).getVisibility());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
