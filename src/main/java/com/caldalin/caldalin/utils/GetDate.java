/*
 * Converts between server date strings, Unix timestamps and display text. parseDate reads
 * "yyyy-MM-dd HH:mm:ss" through one shared static format, and formatDate turns a timestamp in
 * seconds into a relative Russian phrase or, for anything a day old or more, a formatted local
 * date.
 */
package com.caldalin.caldalin.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GetDate {

    /**
     * A malformed string yields the current time rather than an exception, so callers can't tell
     * it apart from now.
     */
    public static Date parseDate(String dateString) {
        Date date;
        try {
            date = sDateFormat.parse(dateString);
        } catch (ParseException e) {
            Log.e("DATE_FORMAT", "error parsing date: " + dateString, e);
            date = new Date();
        }

        return date;
    }

    /**
     * No zone is set, so strings are read in the device's default time zone.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //return date
    public static String formatDate(long timestamp, String format) {

        TimeZone timeZone =  TimeZone.getDefault();

        long result_time;
        // getOffset takes milliseconds, hence the *1000, and returns milliseconds, hence the
        // /1000.
        int offset = timeZone.getOffset(timestamp * 1000L)/1000;

        String dateResult = "";

        long now_time = System.currentTimeMillis()/1000;

        // Seconds since the timestamp; a timestamp in the future gives a negative value and falls
        // into the "сейчас" branch.
        result_time = now_time - timestamp;

        if(result_time <= 60){
            dateResult = "сейчас";
        }
        else if(result_time > 60 && result_time < 3600){
            // Integer division rounds down: 150 s gives "2 мин. назад", 3599 s gives "59 мин.
            // назад".
            dateResult = String.valueOf((int)(result_time/60))+" мин. назад";
        }
        else if(result_time >= 3600 && result_time < 86400){
            // 7200 s to 10799 s all give "2 час. назад".
            dateResult = String.valueOf((int)(result_time/3600))+ " час. назад";
        }
        else if(result_time >= 86400){
            // Adds the zone's offset at that time in seconds, daylight saving included, then
            // formats as UTC. The result is local wall time.
            Date date = new Date((timestamp + offset)* 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            dateResult = sdf.format(date);
        }
        else{
            dateResult = "когда-то...";

        }
        return dateResult;

    }

}
