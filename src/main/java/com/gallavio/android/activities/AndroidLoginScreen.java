package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.AccountScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.AccountScreen;
import com.gallavio.ui.CompositionRoot;

/**
 * The login form: user name and password of a basic account on the configured server. The
 * server address is not shown; it is the one the controller puts on the screen. Errors come as
 * dialogs from the controller and the login run.
 * <p>
 * Started with AUTO_LOGIN_USERNAME and AUTO_LOGIN_PASSWORD (a sign-up that just made the account),
 * it logs in with them at once.
 */
public class AndroidLoginScreen extends BaseScreenActivity implements AccountScreen {

    public static final String EXTRA_AUTO_LOGIN_USERNAME = "AUTO_LOGIN_USERNAME";
    public static final String EXTRA_AUTO_LOGIN_PASSWORD = "AUTO_LOGIN_PASSWORD";

    private EditText usernameView;
    private EditText passwordView;
    private String serverUrl;

    private LoginScreenController screenController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_screen);
        usernameView = findViewById(R.id.login_screen_username);
        passwordView = findViewById(R.id.login_screen_password);
        findViewById(R.id.login_screen_login_button).setOnClickListener(v -> screenController.login());

        screenController = new LoginScreenController(this);
        if (savedInstanceState == null) {
            screenController.initScreen();
            Intent intent = getIntent();
            if (intent.hasExtra(EXTRA_AUTO_LOGIN_USERNAME) && intent.hasExtra(EXTRA_AUTO_LOGIN_PASSWORD)) {
                setUsername(intent.getStringExtra(EXTRA_AUTO_LOGIN_USERNAME));
                setPassword(intent.getStringExtra(EXTRA_AUTO_LOGIN_PASSWORD));
                screenController.login();
            }
        } else {
            serverUrl = Controller.getInstance().getConfiguration().getSyncUrl();
        }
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
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.LOGIN_SCREEN_ID;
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

    private static class LoginScreenController extends AccountScreenController {

        LoginScreenController(AccountScreen screen) {
            super(Controller.getInstance(), screen, CompositionRoot.getNetworkStatus(), CompositionRoot.getDialogManager());
        }

        @Override
        protected Controller.ScreenID getPreviousScreenInFlow() {
            return super.getPreviousScreenInFlow();
        }
    }
}
