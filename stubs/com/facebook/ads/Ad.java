// Stand-in for the Facebook Audience Network Ad marker interface.
package com.facebook.ads;

public interface Ad {
}
