// Stand-in for the Facebook Account Kit login configuration and its builder.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitConfiguration implements Parcelable {
    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private SkinManager skinManager;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        /**
         * This takes only a SkinManager, where Account Kit's builder accepts any UIManager, of
         * which SkinManager is one kind.
         */
        public AccountKitConfigurationBuilder setUIManager(SkinManager skinManager) {
            this.skinManager = skinManager;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, skinManager);
        }
    }

    public static final Parcelable.Creator<AccountKitConfiguration> CREATOR =
            new Parcelable.Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            String loginType = in.readString();
            String responseType = in.readString();
            String skin = in.readString();
            int color = in.readInt();
            return new AccountKitConfiguration(loginType == null ? null : LoginType.valueOf(loginType),
                    responseType == null ? null : AccountKitActivity.ResponseType.valueOf(responseType),
                    skin == null ? null : new SkinManager(SkinManager.Skin.valueOf(skin), color));
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final SkinManager skinManager;

    AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType, SkinManager skinManager) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.skinManager = skinManager;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(loginType == null ? null : loginType.name());
        out.writeString(responseType == null ? null : responseType.name());
        out.writeString(skinManager == null ? null : skinManager.skin.name());
        out.writeInt(skinManager == null ? 0 : skinManager.primaryColor);
    }
}
