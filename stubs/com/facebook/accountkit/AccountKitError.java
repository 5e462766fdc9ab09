// Stand-in for the Facebook Account Kit error: holds a user-facing message.
package com.facebook.accountkit;

/**
 * Type is a per-error message holder, not Account Kit's enum.
 */
public class AccountKitError {
    public static class Type {
        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type type;

    public AccountKitError(String message) {
        this.type = new Type(message);
    }

    public Type getErrorType() {
        return type;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + type.getMessage();
    }
}
