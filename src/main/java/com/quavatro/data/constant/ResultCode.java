package com.quavatro.data.constant;

/**
 * Outcome of a check: a code and the message to show.
 */
public class ResultCode {
    public int resultCode;
    public String resultMessage;
}
