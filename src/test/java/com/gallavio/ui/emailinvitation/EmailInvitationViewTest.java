/*
 * Checks that EmailInvitationView, bound inside a bare Activity for a signed-in account with no
 * address, shows its save layout, files a typed address with the server and then switches to its
 * verify layout. bind starts the load, and waitFor polls each step because the card updates
 * asynchronously.
 */
package com.gallavio.ui.emailinvitation;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallavio.androidsync.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import sapiserver.SapiServer;
import testsupport.TestAccount;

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
        server = TestAccount.signIn();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The card is created directly on a plain Activity and set as its content, so no app
        // screen is needed to host it.
        EmailInvitationView card = new EmailInvitationView(activity);
        activity.setContentView(card);
        card.bind();
        View saveLayout = card.findViewById(R.id.email_invitation_save_layout);
        waitFor(() -> saveLayout.getVisibility() == View.VISIBLE);

        ((EditText) card.findViewById(R.id.email_invitation_address)).setText("me@example.com");
        card.findViewById(R.id.email_invitation_save_button).performClick();
        TextView text = card.findViewById(R.id.email_invitation_text);
        // The text showing the typed address is the sign that the save round trip finished; only
        // after that is the server's token checked.
        waitFor(() -> text.getText().toString().contains("me@example.com"));

        // A non-null validation token for this account and address shows that the server
        // registered the address for confirmation.
        assertNotNull(server.getEmailValidationToken("demo", "me@example.com"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.email_invitation_verify_layout).getVisibility());
    }
}
