// Stand-in for the Facebook Account Kit login result passed back by AccountKitActivity.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is a concrete Parcelable class, where Account Kit declares AccountKitLoginResult as an
 * interface; it keeps only the token's account id, the error message and the cancelled flag.
 */
public class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";

    public static final Parcelable.Creator<AccountKitLoginResult> CREATOR =
            new Parcelable.Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String accountId = in.readString();
            String error = in.readString();
            boolean cancelled = in.readInt() != 0;
            return new AccountKitLoginResult(accountId == null ? null : new AccessToken(accountId),
                    error == null ? null : new AccountKitError(error), cancelled);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };

    private final AccessToken token;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken token, AccountKitError error, boolean cancelled) {
        this.token = token;
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccessToken getAccessToken() {
        return token;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(token == null ? null : token.getAccountId());
        out.writeString(error == null ? null : error.getErrorType().getMessage());
        out.writeInt(cancelled ? 1 : 0);
    }
}
