// Stand-in for Google Play services (a separate app on phones, absent here): status code and message of a call.
package com.google.android.gms.common.api;

public class Status implements Result {
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getStatusMessage() {
        return message;
    }

    public Status getStatus() {
        return this;
    }
}
