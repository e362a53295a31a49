package com.belrorio.randomteamgenerator.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Helper to return a timestamp as date and time in string format
 */
public class DateHelper {

    /**
     * A timestamp of 0 or below counts as unset and gives "". Otherwise milliseconds since the
     * epoch are formatted in the default locale and time zone, and any failure also returns "".
     */
    public static String getDateTime(long timestamp){

        Date date;
        String dateTime = "";

        if(timestamp <= 0) return dateTime;

        try {
            // get the current date
            date = new Date();

            // set the timestamp in the date to the correct value
            date.setTime(timestamp);

            // return the date as a string
            dateTime = DateFormat.getDateTimeInstance().format(date);

        } catch (Exception e) {
            // return a blank date regardless
        }

        return dateTime;
    }

}
