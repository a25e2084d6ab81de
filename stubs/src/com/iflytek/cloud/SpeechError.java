/*
 * Stand-in for the iFlytek speech library: the error a speech evaluation ends with. The message
 * says what went wrong, with its code.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    SpeechError(int code, String description) {
        super(description + " (错误码 " + code + ")");
    }
}
