// Stand-in for the Facebook Account Kit result callback.
package com.facebook.accountkit;

public interface d<T> {
    void a(T result);

    void a(AccountKitError error);
}
