// Stand-in for the Facebook Account Kit account: its id is the phone number it logged in with.
package com.facebook.accountkit;

public class b {
    private final String number;

    public b(String number) {
        this.number = number;
    }

    public String a() {
        return number;
    }

    public PhoneNumber b() {
        return new PhoneNumber(number);
    }
}
