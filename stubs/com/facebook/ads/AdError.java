// Stand-in for the Facebook Audience Network AdError: carries only a message.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdError {
    static final String NO_FILL = "No ad available: Audience Network stand-in never fills";

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    // Answers a load on the main thread with no fill, to the listener set by then, if any.
    static void postNoFill(final Ad ad, final Supplier<? extends AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onError(ad, new AdError(NO_FILL));
            }
        });
    }
}
