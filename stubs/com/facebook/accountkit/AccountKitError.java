// Stand-in for the Facebook Account Kit error: holds a user-facing message.
package com.facebook.accountkit;

public class AccountKitError {
    public static class Detail {
        private final String message;

        Detail(String message) {
            this.message = message;
        }

        public String a() {
            return message;
        }
    }

    private final Detail detail;

    public AccountKitError(String message) {
        this.detail = new Detail(message);
    }

    public Detail b() {
        return detail;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + detail.a();
    }
}
