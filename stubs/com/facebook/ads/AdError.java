// Stand-in for the Facebook Audience Network AdError: carries only a message.
package com.facebook.ads;

public class AdError {
    static final String NO_FILL = "No ad available: Audience Network stand-in never fills";

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
