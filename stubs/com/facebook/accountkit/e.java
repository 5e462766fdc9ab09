// Stand-in for the Facebook Account Kit login result passed back by AccountKitActivity.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class e implements Parcelable {
    public static final Parcelable.Creator<e> CREATOR = new Parcelable.Creator<e>() {
        @Override
        public e createFromParcel(Parcel in) {
            String accountId = in.readString();
            String error = in.readString();
            boolean cancelled = in.readInt() != 0;
            return new e(accountId == null ? null : new AccessToken(accountId),
                    error == null ? null : new AccountKitError(error), cancelled);
        }

        @Override
        public e[] newArray(int size) {
            return new e[size];
        }
    };

    private final AccessToken token;
    private final AccountKitError error;
    private final boolean cancelled;

    public e(AccessToken token, AccountKitError error, boolean cancelled) {
        this.token = token;
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccessToken a() {
        return token;
    }

    public AccountKitError b() {
        return error;
    }

    public boolean c() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(token == null ? null : token.a());
        out.writeString(error == null ? null : error.b().a());
        out.writeInt(cancelled ? 1 : 0);
    }
}
