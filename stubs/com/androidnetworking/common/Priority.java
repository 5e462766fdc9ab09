// Stand-in for Fast Android Networking's request Priority enum.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
