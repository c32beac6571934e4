package com.elbelor.sdk;

import java.util.HashMap;

/**
 * The user's details that the app gives the SDK, each under an ElbeLor.KEY_USER_INFO_* key.
 */
public class UserInfo extends HashMap<String, String> {

    public static UserInfo copy(UserInfo userInfo) {
        UserInfo copied = new UserInfo();
        synchronized (userInfo) {
            copied.putAll(userInfo);
        }
        return copied;
    }
}
