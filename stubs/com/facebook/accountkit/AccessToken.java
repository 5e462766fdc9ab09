// Stand-in for the Facebook Account Kit access token: only the account id it belongs to.
package com.facebook.accountkit;

public class AccessToken {
    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
