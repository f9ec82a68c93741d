package com.aliyun.recorder.supply;

import java.util.List;

/** Stand-in for the video SDK's recorded parts. */
public interface AliyunIClipManager {
    int getDuration();

    int getPartCount();

    void deletePart();

    void deleteAllPart();

    void setMaxDuration(int maxDuration);

    int getMaxDuration();

    List<String> getVideoPathList();
}
