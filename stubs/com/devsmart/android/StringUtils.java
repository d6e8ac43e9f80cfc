/*
 * Stand-in for the devsmart StringUtils, written for this project from its callers (Chat):
 * only the one method they call.
 */
package com.devsmart.android;

public class StringUtils {

    /** True for null and for "". */
    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }
}
