package com.aliyun.struct.effect;

import java.io.File;

/** Stand-in for a video SDK filter: the folder it is read from, named by that folder. */
public class EffectFilter {
    private final String path;

    public EffectFilter(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return path == null ? null : new File(path).getName();
    }
}
