/*
 * Numeric status codes for server responses: OK is 1, OTHER (-1) is the default, and the rest mark
 * specific errors.
 */
package com.caldalin.caldalin.tags;

public class ResponseStatus {

    //Ответ по умолчанию
    public static final int OTHER = -1;

    public static final int ERROR_KEY = 2;

    public static final int ERROR_PRIVATE = 3;

    public static final int ERROR_PARAMPS = 4;

    public static final int ERROR_SEND_MESSAGE = 7;

    public static final int ERROR_AGE = 18;

    public static final int OK = 1;

}
