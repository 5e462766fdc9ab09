// Stand-in for Fast Android Networking's obfuscated JSON array listener (d.f).
package com.androidnetworking.d;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

public interface f {

    void a(JSONArray response);

    void a(ANError error);
}
