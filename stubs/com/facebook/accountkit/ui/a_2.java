// Stand-in for the Facebook Account Kit login configuration and its builder (a_3).
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class a_2 implements Parcelable {
    public static class a_3 {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private SkinManager skinManager;

        public a_3(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public a_3 a(SkinManager skinManager) {
            this.skinManager = skinManager;
            return this;
        }

        public a_2 a() {
            return new a_2(loginType, responseType, skinManager);
        }
    }

    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            String loginType = in.readString();
            String responseType = in.readString();
            String skin = in.readString();
            int color = in.readInt();
            return new a_2(loginType == null ? null : LoginType.valueOf(loginType),
                    responseType == null ? null : AccountKitActivity.ResponseType.valueOf(responseType),
                    skin == null ? null : new SkinManager(SkinManager.Skin.valueOf(skin), color));
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };

    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final SkinManager skinManager;

    a_2(LoginType loginType, AccountKitActivity.ResponseType responseType, SkinManager skinManager) {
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
