package com.gallavio.android;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.gallavio.client.localization.Localization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Localization read from the app's string resources: a key is the name of a string (or plurals,
 * or string-array) resource.
 * The variants add suffixes to the key with "__" and fall back to shorter keys: for example
 * getLanguageWithSuffixes("k", "a", "b") reads k__a__b, else k__a, else k. A key found nowhere is
 * returned as it is. Numbers pick the plural form and replace ${N}.
 */
public class AndroidLocalization implements Localization {

    /**
     * Between a key and its suffixes, as in USER_MESSAGE_FOR_ERROR_PREFIX.
     */
    private static final String SUFFIX_SEPARATOR = "__";
    private static final String NUMBER_PLACEHOLDER = "${N}";
    private static final String GENERIC_ERROR = "generic";
    private static final String RANGE_SEPARATOR = " - ";

    private final Context context;

    public AndroidLocalization(Context context) {
        this.context = context;
    }

    public static AndroidLocalization from(Context context) {
        return new AndroidLocalization(context);
    }

    @Override
    public String getLanguage(String key) {
        String text = getString(key);
        return text != null ? text : key;
    }

    @Override
    public String getLanguageWithSource(String key, String source) {
        return getLanguageWithSuffixes(key, source);
    }

    @Override
    public List<String> getLanguageList(String key) {
        int id = getIdentifier(key, "array");
        if (id == 0) {
            return Collections.emptyList();
        }
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(id)));
    }

    @Override
    public String getLanguageWithNumber(String key, int number) {
        String text = getQuantityString(key, number);
        return (text != null ? text : key).replace(NUMBER_PLACEHOLDER, String.valueOf(number));
    }

    @Override
    public String getLanguageWithNumber(String key, String secondKey, int number) {
        String text = getQuantityString(key + SUFFIX_SEPARATOR + secondKey, number);
        if (text == null) {
            return getLanguageWithNumber(key, number);
        }
        return text.replace(NUMBER_PLACEHOLDER, String.valueOf(number));
    }

    @Override
    public String getLanguageWithService(String key, String service) {
        return getLanguageWithSuffixes(key, service);
    }

    @Override
    public String getLanguageWithMediaType(String key, String mediaType) {
        return getLanguageWithSuffixes(key, mediaType);
    }

    /**
     * The message of the error code in the given context (key__context), else of the error code,
     * else the generic error of that context.
     */
    @Override
    public String getLanguageWithErrorCode(String key, String errorCode) {
        String text = findWithSuffixes(USER_MESSAGE_FOR_ERROR_PREFIX + key, errorCode);
        return text != null ? text : getLanguageGenericErrorWithContext(errorCode);
    }

    @Override
    public String getLanguageWithErrorCode(String errorCode) {
        String text = getString(USER_MESSAGE_FOR_ERROR_PREFIX + errorCode);
        return text != null ? text : getLanguage(USER_MESSAGE_FOR_ERROR_PREFIX + GENERIC_ERROR);
    }

    @Override
    public String getLanguageWithTag(String key, String tag) {
        return getLanguageWithSuffixes(key, tag);
    }

    @Override
    public String getLanguageWithSuffixes(String key, String... suffixes) {
        String text = findWithSuffixes(key, suffixes);
        return text != null ? text : key;
    }

    @Override
    public String getLanguageGenericErrorWithContext(String key) {
        return getLanguageWithSuffixes(USER_MESSAGE_FOR_ERROR_PREFIX + GENERIC_ERROR, key);
    }

    @Override
    public boolean isKeyPresent(String key) {
        return getIdentifier(key, "string") != 0;
    }

    @Deprecated
    @Override
    public String getDate(long timestamp) {
        return DateFormat.getDateFormat(context).format(new Date(timestamp));
    }

    @Override
    public String getDateFormattedLikeOSSettings(long timestamp) {
        return DateFormat.getDateFormat(context).format(new Date(timestamp));
    }

    @Override
    public String getDateFormattedLikeOSSettingsForLink(long timestamp) {
        return DateFormat.getMediumDateFormat(context).format(new Date(timestamp));
    }

    @Override
    public String getDateFormattedLikeOSSettingsForCover(long timestamp) {
        return DateFormat.getLongDateFormat(context).format(new Date(timestamp));
    }

    @Override
    public String getMonthYear(long timestamp) {
        return formatWithSkeleton("MMMMyyyy", timestamp);
    }

    @Override
    public String getWeekDay(long timestamp) {
        return formatWithSkeleton("EEEE", timestamp);
    }

    @Override
    public String getTime(long timestamp) {
        return DateFormat.getTimeFormat(context).format(new Date(timestamp));
    }

    @Override
    public String getRangeDateFormattedLikeOSSettingsForLink(long startTimestamp, long endTimestamp) {
        return getDateFormattedLikeOSSettingsForLink(startTimestamp) + RANGE_SEPARATOR
                + getDateFormattedLikeOSSettingsForLink(endTimestamp);
    }

    @Override
    public String getRangeDateFormattedLikeOSSettingsForCover(long startTimestamp, long endTimestamp) {
        return getDateFormattedLikeOSSettingsForCover(startTimestamp) + RANGE_SEPARATOR
                + getDateFormattedLikeOSSettingsForCover(endTimestamp);
    }

    /**
     * Tries key with all the suffixes, then drops the last suffix until only the key is left.
     * Null when none of them is a string resource.
     */
    private String findWithSuffixes(String key, String... suffixes) {
        for (int count = suffixes.length; count >= 0; count--) {
            StringBuilder composedKey = new StringBuilder(key);
            for (int i = 0; i < count; i++) {
                composedKey.append(SUFFIX_SEPARATOR).append(suffixes[i]);
            }
            String text = getString(composedKey.toString());
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * A plurals resource gives the form for the number; a string resource is used as it is.
     */
    private String getQuantityString(String key, int number) {
        int pluralsId = getIdentifier(key, "plurals");
        if (pluralsId != 0) {
            return getResources().getQuantityString(pluralsId, number);
        }
        return getString(key);
    }

    private String getString(String key) {
        int id = getIdentifier(key, "string");
        return id != 0 ? getResources().getString(id) : null;
    }

    /**
     * A server's error code in a key (PRO-1101) stands in the resource's name with '_', which names can't hold '-' for.
     */
    private int getIdentifier(String key, String type) {
        return getResources().getIdentifier(key.replace('-', '_'), type, context.getPackageName());
    }

    private String formatWithSkeleton(String skeleton, long timestamp) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale)
                .format(new Date(timestamp));
    }

    private Resources getResources() {
        return context.getResources();
    }
}
