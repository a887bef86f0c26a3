/*
 * Logs timing, response bodies and errors for one request, all at error level, under tags built
 * from the constructor's tag.
 */
package fr.elrilor.kliner.util;

import android.util.Log;

import java.util.Date;

public class RequestLogger {

    private Date startDate;
    private Date endDate;
    private String tag;

    public RequestLogger(String tag) {
        this.tag=tag;
    }

    public void markStart() {

        startDate = new Date(System.currentTimeMillis());
    }


    public void logError(String error) {
        Log.e("error"+tag, error);
    }

    /**
     * Uses the tag argument, not the instance tag.
     */
    public void logMessage(String tag, String message) {
        Log.e(tag, message);
    }

    public void logElapsed() {

        endDate = new Date(System.currentTimeMillis());
        // markStart must run first, or startDate is null. The difference is printed in seconds;
        // for example, 1500 ms logs 1.5.
        Log.e("parsed " + tag, "send:get:parse:persist :" + (double) (endDate.getTime() - startDate.getTime()) / 1000);
    }

    public void logResponse(String json) {
        Log.e("response " + tag, json);
    }

}
