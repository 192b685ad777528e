/*
 * Checks the profile editor's e-mail field against a signed-in server. save() types an address
 * into the editable input and clicks the save menu item. The test first saves an address the
 * server refuses and waits for the field's error. It then saves a valid one and waits for the
 * error to clear. Last, it checks that the profile in the configuration, the server's validation
 * tokens and the text on screen all carry the new address.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.domain.profile.ProfileModel;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class SimpleEditProfileActivityTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static void save(SimpleEditProfileActivity screen, String address) {
        TextInputLayout email = screen.findViewById(R.id.layout_editable_input);
        email.getEditText().setText(address);
        // clickMenuItem returns false when the item was not handled, which fails the test here
        // rather than in a later wait.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_account_profile_save));
    }

    /**
     * The user types an e-mail address and saves: one the server refuses is the field's error; a
     * good one is kept by the server, read back into the profile and shown.
     */
    @Test
    public void savedEmailAddressBecomesTheProfilesOrItsRefusalIsShown() throws Exception {
        server = TestAccount.signIn();
        SimpleEditProfileActivity screen = Robolectric.buildActivity(SimpleEditProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextInputLayout email = screen.findViewById(R.id.layout_editable_input);

        save(screen, "not-an-address");
        // settle reports whether the condition came true; the error is set once the refusal comes
        // back, not at the click.
        assertTrue("no error shown", TestAccount.settle(() -> email.getError() != null));
        assertEquals("That is not a valid e-mail address.", email.getError().toString());

        save(screen, "new@example.com");
        // The layout is looked up again here and below instead of reusing email, so the check
        // reads whichever view is on screen after the save.
        assertTrue("the saved address is not shown", TestAccount.settle(() ->
                ((TextInputLayout) screen.findViewById(R.id.layout_editable_input)).getError() == null));
        ProfileModel profile = Controller.getInstance().getConfiguration().getProfileModel();
        assertEquals("new@example.com", profile.getUseremail());
        assertNotNull(server.getEmailValidationToken("demo", "new@example.com"));
        TextInputLayout shown = screen.findViewById(R.id.layout_editable_input);
        assertEquals("new@example.com", shown.getEditText().getText().toString());
    }
}
