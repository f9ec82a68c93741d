package com.aliyun.common.resource;

import com.aliyun.jasonparse.JSONSupportImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Stand-in for the video SDK's resource reader: a JSON file read into its class. */
public class ResourceParser {
    private final JSONSupportImpl json;

    public ResourceParser(JSONSupportImpl json) {
        this.json = json;
    }

    public <T> T readResource(String path, Class<T> type) {
        try {
            return json.readValue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8), type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
