package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a umeng push message: what a notification carries and what opening it does. */
public class UMessage {
    public static final String GO_APP = "go_app";

    public String title;
    public String text;
    public String after_open = GO_APP;
    public String custom;
    public Map<String, String> extra = new HashMap<>();
}
