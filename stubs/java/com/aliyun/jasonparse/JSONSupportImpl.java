package com.aliyun.jasonparse;

import com.google.gson.Gson;

/** Stand-in for the video SDK's JSON reader: Gson. */
public class JSONSupportImpl {
    private final Gson gson = new Gson();

    public <T> T readValue(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
