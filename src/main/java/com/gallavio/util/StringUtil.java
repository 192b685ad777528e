package com.gallavio.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtil {

    private static final long KB = 1024;
    private static final long MB = 1024 * KB;
    private static final long GB = 1024 * MB;

    private static final Pattern SENSITIVE_PARAMS = Pattern.compile(
            "(?i)((?:validationkey|jsessionid|password|token|access_token|client_secret)=)[^&;#]*");

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotNullNorEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * Replaces every occurrence of the literal text from with to. A null source gives null.
     */
    public static String replaceAll(String source, String from, String to) {
        if (source == null) {
            return null;
        }
        return source.replace(from, to);
    }

    public static String[] split(String source, String separator) {
        if (source == null) {
            return null;
        }
        return source.split(Pattern.quote(separator));
    }

    public static String join(Iterable<?> items, String separator) {
        StringBuilder result = new StringBuilder();
        for (Object item : items) {
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(item);
        }
        return result.toString();
    }

    /**
     * ["a", "b"] gives "a,b".
     */
    public static String toCommaSeparatedList(Collection<String> items) {
        return join(items, ",");
    }

    public static int lastIndexOf(String str, char c) {
        return str.lastIndexOf(c);
    }

    /**
     * The text after the last dot of the name, or null when the name has none.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? null : fileName.substring(dot + 1);
    }

    public static String removeExtensionFromFilename(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? fileName : fileName.substring(0, dot);
    }

    /**
     * "https://host/path" gives "host/path".
     */
    public static String removeProtocolFromUrl(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("://");
        return index == -1 ? url : url.substring(index + 3);
    }

    public static boolean isValidProtocol(String url) {
        String lower = url.toLowerCase(Locale.ENGLISH);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * The protocol, host and port of the url: "https://host:8080/sapi/x" gives "https://host:8080".
     */
    public static String extractAddressFromUrl(String url) {
        int start = url.indexOf("://");
        start = start == -1 ? 0 : start + 3;
        int end = url.indexOf('/', start);
        return end == -1 ? url : url.substring(0, end);
    }

    /**
     * Masks the values of the credentials (validation key, session id, password, tokens) in
     * the url, for logging.
     */
    public static String hideSensitiveDataInUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = SENSITIVE_PARAMS.matcher(url);
        return matcher.replaceAll("$1*****");
    }

    public static String encodeURLString(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return str;
        }
    }

    /**
     * The text with the span applied to the first occurrence of spanText.
     */
    public static SpannableStringBuilder setTextWithSpan(String text, String spanText, StyleSpan style) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = text.indexOf(spanText);
        if (start != -1) {
            builder.setSpan(style, start, start + spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour.
     */
    public static String getStringDuration(int durationMillis) {
        int seconds = durationMillis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }

    /**
     * The size in KB, MB or GB, whichever keeps the number below 1024, followed by the unit:
     * 1572864 gives "1.5 MB".
     */
    public static String getFormattedSize(long size, String kbUnit, String mbUnit, String gbUnit) {
        DecimalFormat format = new DecimalFormat("#.#");
        if (size >= GB) {
            return format.format((double) size / GB) + " " + gbUnit;
        } else if (size >= MB) {
            return format.format((double) size / MB) + " " + mbUnit;
        }
        return format.format((double) size / KB) + " " + kbUnit;
    }

    /**
     * Localization key of the unit that suits the size; its text holds "${N}" for the value
     * given by getTheSameUnitsSizeValue.
     */
    public static String getSizeMeasure(long size) {
        if (size >= GB) {
            return "size_unit_gb";
        } else if (size >= MB) {
            return "size_unit_mb";
        } else if (size >= KB) {
            return "size_unit_kb";
        }
        return "size_unit_bytes";
    }

    /**
     * The size as a number in the unit chosen by getSizeMeasure.
     */
    public static String getTheSameUnitsSizeValue(Long size) {
        DecimalFormat format = new DecimalFormat("#.#");
        if (size >= GB) {
            return format.format((double) size / GB);
        } else if (size >= MB) {
            return format.format((double) size / MB);
        } else if (size >= KB) {
            return format.format((double) size / KB);
        }
        return String.valueOf(size);
    }
}
