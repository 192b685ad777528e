package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.gallavio.client.controller.AccountScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.AccountScreen;
import com.gallavio.ui.CompositionRoot;

/**
 * Base of the account forms (sign-in and sign-up): user name and password of a basic account on
 * the configured server, driven by an {@link AccountScreenController}. The server address is not
 * shown; it is the one the controller puts on the screen. Errors come as dialogs from the
 * controller and the login run.
 */
public abstract class BaseAccountScreenActivity extends BaseScreenActivity implements AccountScreen {

    private EditText usernameView;
    private EditText passwordView;
    private String serverUrl;

    private ScreenController screenController;

    /**
     * Binds the form's fields and creates the controller; on a first start the controller fills
     * the form.
     */
    protected void initAccountScreen(EditText usernameView, EditText passwordView, Bundle savedInstanceState) {
        this.usernameView = usernameView;
        this.passwordView = passwordView;
        screenController = new ScreenController(this);
        if (savedInstanceState == null) {
            screenController.initScreen();
        } else {
            serverUrl = Controller.getInstance().getConfiguration().getSyncUrl();
        }
    }

    /**
     * Logs in with the form's credentials; on success the startup flow goes on.
     */
    protected void login() {
        screenController.login();
    }

    /**
     * Back goes to the screen that leads here in the startup flow, when there is one.
     */
    @Override
    public void onBackPressed() {
        Controller.ScreenID previous = screenController.getPreviousScreenInFlow();
        if (previous != Controller.ScreenID.UNDEFINED_SCREEN_ID) {
            Controller.getInstance().getDisplayManager().showScreen(previous);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called on the login thread; the startup flow waits for the server's checks, so it is asked
     * off the main thread too.
     */
    @Override
    public void goToNextScreen() {
        goToNextScreenInFlow();
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public String getUsername() {
        return usernameView.getText().toString();
    }

    @Override
    public void setUsername(String username) {
        usernameView.setText(username);
    }

    @Override
    public String getPassword() {
        return passwordView.getText().toString();
    }

    @Override
    public void setPassword(String password) {
        passwordView.setText(password);
    }

    private static class ScreenController extends AccountScreenController {

        ScreenController(AccountScreen screen) {
            super(Controller.getInstance(), screen, CompositionRoot.getNetworkStatus(), CompositionRoot.getDialogManager());
        }

        @Override
        protected Controller.ScreenID getPreviousScreenInFlow() {
            return super.getPreviousScreenInFlow();
        }
    }
}
