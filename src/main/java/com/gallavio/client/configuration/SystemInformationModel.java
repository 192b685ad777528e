/*
 * Wraps the server's system information JSON and reads individual settings from it when asked. The
 * getters fall back to empty lists, empty strings, -1, 0, null or SAPI_VERSION_UNKNOWN when the
 * object or key is absent or unreadable.
 */
package com.gallavio.client.configuration;

import androidx.annotation.Nullable;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SystemInformationModel {

    private static final String TAG_LOG = SystemInformationModel.class.getSimpleName();

    private JSONObject jsonObject;

    public static final String SAPI_VERSION_UNKNOWN = "SAPI_VERSION_UNKNOWN";
    private static final String LOGININFO = "logininfo";
    private static final String LOGINFIELDS = "loginfields";
    private static final String MONTAGE_REPORTING_URLS = "montages.reporting.urls";
    private static final String TRASH_ITEMS_EXPIRE_TIME = "trash.cleanup.items-expire-time-in-minutes";
    private static final String BRANDID = "brand-id";

    private static final String UNIQUE_COUNTRY_CODE = "unique-country-code";

    /**
     * fromJSON does not reject a null object, so the getters check for it themselves;
     * getTrashItemsExpireDays instead relies on its catch.
     */
    private SystemInformationModel(JSONObject json) {
        this.jsonObject = json;
    }

    public static SystemInformationModel fromJSON(JSONObject json) {
        return new SystemInformationModel(json);
    }

    /**
     * Reads the loginfields array inside logininfo; a missing object, nested object or array gives
     * an empty list.
     */
    public List<String> getLoginFields() {
        List<String> loginFields = new ArrayList<String>();

        if (jsonObject == null) {
            return loginFields;
        }

        JSONObject json = jsonObject.optJSONObject(LOGININFO);
        if (json == null) {
            return loginFields;
        }

        JSONArray jsonLoginFields = json.optJSONArray(LOGINFIELDS);
        if (jsonLoginFields == null) {
            return loginFields;
        }

        for (int i = 0; i < jsonLoginFields.length(); i++) {
            String field = jsonLoginFields.optString(i);
            loginFields.add(field);
        }

        return loginFields;

    }

    /**
     * Drops the last hyphen and everything after it: 3.2.1-build7 gives 3.2.1, a-b-c gives a-b,
     * and a value with no hyphen is returned unchanged.
     */
    public String getSapiVersion() {
        if (jsonObject == null) {
            return SAPI_VERSION_UNKNOWN;
        }

        String s = jsonObject.optString("sapiversion");
        if (StringUtil.isNullOrEmpty(s)) {
            return SAPI_VERSION_UNKNOWN;
        }

        int pos = s.lastIndexOf("-");
        if (pos >= 0) {
            s = s.substring(0, pos);
        }

        return s;
    }

    /**
     * Any failure is logged and turned into an empty, unmodifiable list.
     */
    public List<String> getMontagesReportingUrls() {
        try {
            return extractMontagesUrls();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Error while extracting montage reporting urls.", e);
            return Collections.emptyList();
        }
    }

    private List<String> extractMontagesUrls() throws JSONException {
        List<String> montagesUrls = new ArrayList<String>();

        if (jsonObject == null) {
            return montagesUrls;
        }

        String commaSeparatedUrls = jsonObject.optString(MONTAGE_REPORTING_URLS);
        if ("".equals(commaSeparatedUrls)) {
            return montagesUrls;
        }

        // Splitting does not trim, so u1, u2 yields u1 and a second entry with a leading space;
        // String.split drops trailing empty entries, so a lone comma gives an empty list.
        Collections.addAll(montagesUrls, commaSeparatedUrls.split(","));
        return montagesUrls;
    }

    /**
     * The limit is stored as a string and parsed with Long.valueOf; a missing key, non-numeric
     * text or null object all give -1.
     */
    public long getMaxFileSizeInMB() {
        if (jsonObject == null) {
            // This is an error
            return -1;
        }
        try {
            String maxFileSizeInMBString = "sapi.upload.max-size-in-mb";

            if (jsonObject.has(maxFileSizeInMBString)) {
                return Long.valueOf(jsonObject.getString(maxFileSizeInMBString));
            }
        } catch (Exception e) {
            // This is an error
        }

        return -1;
    }

    public List<String> getFeatures() {
        List<String> result = new ArrayList<String>();
        if (jsonObject == null) {
            return result;
        }
        try {
            // A missing array leaves the list empty; if an element fails to read, the entries read
            // before it are kept.
            JSONArray features = jsonObject.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                result.add(features.getString(i));
            }
        } catch (JSONException e) {
            // if not available, the list is left empty
        }
        return result;
    }

    @Nullable
    public String getBrandId() {
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.optString(BRANDID);
    }

    public boolean isSingleCountryEnvironment() {
        if (jsonObject == null) {
            return false;
        }
        // True only when unique-country-code is present and non-empty; getSingleCountryCode
        // depends on this check.
        return !StringUtil.isNullOrEmpty(jsonObject.optString(UNIQUE_COUNTRY_CODE, ""));
    }

    public String getSingleCountryCode() {
        if (!isSingleCountryEnvironment()) {
            return "";
        }
        return jsonObject.optString(UNIQUE_COUNTRY_CODE, "");
    }

    /**
     * Minutes are cut down to whole days, so 2880 gives 2 and 1439 gives 0; a missing or
     * non-numeric value, or a null object, gives 0.
     */
    public long getTrashItemsExpireDays() {
        try {
            long minutes = Long.valueOf(jsonObject.optString(TRASH_ITEMS_EXPIRE_TIME));
            return TimeUnit.MINUTES.toDays(minutes);
        } catch (Exception e) {
            // missing or invalid value: no trash items expiry configured
            return 0;
        }
    }
}
