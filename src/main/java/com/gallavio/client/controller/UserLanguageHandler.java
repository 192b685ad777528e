package com.gallavio.client.controller;

import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps the user's language as a profile property, so that what the server sends the user (mails,
 * web pages) is in the language the device shows.
 */
public class UserLanguageHandler {

    private static final String TAG_LOG = UserLanguageHandler.class.getSimpleName();

    static final String PROPERTY_LANGUAGE = "language";

    private final PropertiesHandler propertiesHandler;

    public UserLanguageHandler(Controller controller) {
        this(new PropertiesHandler(controller));
    }

    UserLanguageHandler(PropertiesHandler propertiesHandler) {
        this.propertiesHandler = propertiesHandler;
    }

    /**
     * Tells the server the device's language. With inBackground the write runs on its own thread.
     * A failure is only logged.
     */
    public void saveUserLanguageStatus(boolean inBackground) {
        Runnable save = () -> {
            String language = Locale.getDefault().getLanguage();
            Log.info(TAG_LOG, "Saving user language " + language);
            HashMap<String, String> properties = new HashMap<>();
            properties.put(PROPERTY_LANGUAGE, language);
            try {
                propertiesHandler.setProperties(properties);
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot save the user language", e);
            }
        };
        if (inBackground) {
            new Thread(save).start();
        } else {
            save.run();
        }
    }
}
