package com.garvevo.mobilesdk.analytics.net;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.text.DateFormat;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Creates a {@link Date} instance from a String representation.
 */
public class HttpDateFactory {

    /** Logging */
    private static final SDKLogger LOGGER = SDKLogger.getInstance(HttpDateFactory.class);

    /**
     * Creates a {@link Date} instance from a String representation.
     * Can be also a number of seconds relative to the given local time.
     *
     * @param datePattern String date representation.
     * @param localTime Current local time to be used to create the date if relative like seconds.
     * @return {@link Date} instance if the date string is parsed and it's after current date, <b>null</b> otherwise.
     */
    public static Date createDate(String datePattern, long localTime) {
        LOGGER.v("Received string: " + datePattern);
        try {
            LOGGER.v("Trying to parse as date...");
            // HTTP date formats are tried first. Only when they fail is the value read as seconds
            // added to localTime, so "120" with localTime 1000 gives 121000 ms since the epoch.
            Date result = parseDate(datePattern);
            if (result == null) {
                LOGGER.v("Trying to parse as timestamp...");
                result = new Date(Long.parseLong(datePattern) * 1000L + localTime);
            }
            // A date that is not after the current moment yields null, so callers never get a
            // retry time that has already passed.
            if (result.before(new Date())) {
                LOGGER.v("Obtained date " + DateFormat.getInstance().format(result) + " is before current date." );
                return null;
            } else {
                LOGGER.v("Obtained date" + DateFormat.getInstance().format(result));
                return result;
            }
        } catch (Exception ex) {
            // Fail gracefully returning null
            LOGGER.v("Error parsing " + datePattern);
            // Any failure, including a non-numeric string or null input, ends in null instead of
            // an exception.
            return null;
        }
    }

    /**
     * Utility which parses date string to a {@link Date} instance using {@link DateUtils#parseDate(String)}.
     *
     * @param dateString Date string.
     * @return {@link Date} instance if date is parseable, <b>null</b> otherwise.
     */
    private static Date parseDate(String dateString) {
        // A parse failure maps to null so createDate can fall back to the seconds form.
        try {
            return DateUtils.parseDate(dateString);
        } catch (DateParseException ex) {
            return null;
        }
    }
}
