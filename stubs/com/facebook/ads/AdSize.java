// Stand-in for the Facebook Audience Network AdSize: only the banner size the app uses.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
