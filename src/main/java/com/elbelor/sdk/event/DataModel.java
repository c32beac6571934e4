package com.elbelor.sdk.event;

import com.elbelor.sdk.UserInfo;

import java.util.HashMap;

/**
 * Something that EventQueue sends, as a map of values.
 */
public abstract class DataModel {

    public abstract HashMap<String, Object> toMap(UserInfo userInfo);
}
