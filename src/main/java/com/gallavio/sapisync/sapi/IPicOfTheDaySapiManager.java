package com.gallavio.sapisync.sapi;

import com.gallavio.org.json.me.JSONObject;

/**
 * The server's picture of the day: one picture of the user's cloud picked for today.
 */
public interface IPicOfTheDaySapiManager {

    /**
     * The JSON of today's picture, or null when the server has none or the call failed.
     */
    JSONObject getPicOfTheDay();

    /**
     * Imports today's picture into the user's own cloud; the JSON of the imported item, or null
     * when the import failed.
     */
    JSONObject importPicOfTheDay();
}
