/*
 * Drives the my-connections screen under Robolectric against a test server that signIn starts
 * through TestAccount and keeps in a field, so tearDown can stop it. The first test follows the
 * chain of screens: my connections, then the service connection, then its confirmation dialog.
 * Because the test builds each activity itself from the intent the previous one started, it passes
 * the connection's result back to my connections with receiveResult. The second test checks that
 * the alert checkbox writes its state through to the Configuration.
 */
package com.gallavio.android.activities;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.services.ExternalService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidMyConnectionsScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        // Null when signIn threw or was never reached; stopping is skipped then.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * My connections (opened by its screen id, as the highlights hint does) lists the services the
     * server offers; the connected one opens its connection, whose disconnect button, confirmed,
     * disconnects it on the server and closes my connections.
     */
    @Test
    public void listsTheServicesAndDisconnectsTheConnectedOne() throws Exception {
        signIn();
        // Marks Dropbox connected for the demo account on the server before the screen loads, so
        // the list later shows that row as authorized.
        server.externalServices.connect("demo", "dropbox");

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID);
        // showScreen only starts an intent; the test takes it from the application's shadow and
        // builds the activity from it, so the screen gets the extras a real navigation would give.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AndroidMyConnectionsScreen screen = Robolectric.buildActivity(AndroidMyConnectionsScreen.class, open).setup().get();
        ListView list = screen.findViewById(R.id.my_connections_list);
        // The services kept on the device show first; the server's list, with Dropbox connected, follows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && ((ExternalService) list.getAdapter().getItem(1)).getIsAuthorized());
        // A ListView makes no child rows until it is measured and laid out; without these calls
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // Position 1 is the row the waitFor above required to be authorized; its checkmark shows
        // while row 2's stays gone.
        assertEquals("Dropbox", ((TextView) list.getChildAt(1).findViewById(R.id.my_connections_row_tag)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.my_connections_row_checkmark).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.my_connections_row_checkmark).getVisibility());

        // Tapping the connected row starts the connection screen for a result, whose intent is
        // read back from the screen's shadow.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AndroidServiceViewConnectionScreen.class.getName(), view.getComponent().getClassName());
        AndroidServiceViewConnectionScreen connection =
                Robolectric.buildActivity(AndroidServiceViewConnectionScreen.class, view).setup().get();
        assertEquals("Connected as demo@dropbox",
                ((TextView) connection.findViewById(R.id.service_view_connection_account)).getText().toString());
        connection.findViewById(R.id.service_view_connection_disconnect).performClick();
        // Runs the work posted to the main looper so the confirmation dialog exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the connection screen finishes, which follows the confirmed disconnect,
        // before the server is checked.
        waitFor(connection::isFinishing);

        // Three places must agree after the disconnect: the server, the screen's result code, and
        // the controller's own copy of the Dropbox service.
        assertFalse(server.externalServices.isConnected("demo", "dropbox"));
        assertEquals(Activity.RESULT_OK, shadowOf(connection).getResultCode());
        assertFalse(Controller.getInstance().getExternalServices().getService("dropbox").getIsAuthorized());
        // Hands the connection's RESULT_OK back to my connections by hand; after the idle, my
        // connections must be finishing.
        shadowOf(screen).receiveResult(view, Activity.RESULT_OK, shadowOf(connection).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** The alert checkbox keeps its state in the configuration. */
    @Test
    public void theAlertCheckboxTurnsTheConnectionNotificationsOff() throws Exception {
        signIn();
        Configuration configuration = Controller.getInstance().getConfiguration();
        AndroidMyConnectionsScreen screen = Robolectric.buildActivity(AndroidMyConnectionsScreen.class).setup().get();
        View box = screen.findViewById(R.id.my_connections_alert_checkbox);
        // The setting starts enabled for a freshly signed-in account, and one click turns it off
        // in the same Configuration object.
        assertTrue(configuration.isMyConnectionsNotificationEnabled());

        box.performClick();

        assertFalse(configuration.isMyConnectionsNotificationEnabled());
    }

    /**
     * Keeps the running server in the field so tearDown stops it.
     */
    private void signIn() throws Exception {
        server = TestAccount.signIn();
    }
}
