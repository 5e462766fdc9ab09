// Stand-in for the Facebook Account Kit skin: a skin name and a primary colour.
package com.facebook.accountkit.ui;

public class SkinManager {
    public enum Skin {
        CONTEMPORARY
    }

    final Skin skin;
    final int primaryColor;

    public SkinManager(Skin skin, int primaryColor) {
        this.skin = skin;
        this.primaryColor = primaryColor;
    }
}
