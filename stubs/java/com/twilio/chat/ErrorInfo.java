// Stand-in for Twilio Chat's ErrorInfo: why the stand-in chat service refused a call.
package com.twilio.chat;

public class ErrorInfo {

    private final int status;
    private final String message;

    public ErrorInfo(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
