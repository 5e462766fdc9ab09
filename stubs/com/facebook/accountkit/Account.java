// Stand-in for the Facebook Account Kit account: its id is the phone number it logged in with.
package com.facebook.accountkit;

public class Account {
    private final String number;

    public Account(String number) {
        this.number = number;
    }

    public String getId() {
        return number;
    }

    public PhoneNumber getPhoneNumber() {
        return new PhoneNumber(number);
    }
}
