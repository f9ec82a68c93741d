/*
 * Holds a served ad converted into a device copy with null strings turned empty and its times as
 * epoch milliseconds, so readers need no null or parse checks.
 */
package im.weshine.gif.bean;

import android.text.TextUtils;

import java.io.Serializable;

import im.weshine.gif.utils.TimeUtils;

/**
 * The ad kept on the device for the splash screen: its window in epoch milliseconds and the local
 * path of its image. The empty ad has no id.
 */
public class AdInfoL implements Serializable {
    /**
     * Defaults are empty strings and zeros, which is what the no-argument constructor yields.
     */
    private String id = "";
    private long startDateTime;
    private long endDateTime;
    private String image = "";
    private int openType;
    private String url = "";
    private long lastModify;

    public AdInfoL() {
    }

    public AdInfoL(AdsInfo info) {
        id = info.id == null ? "" : info.id;
        startDateTime = parse(info.startDateTime);
        endDateTime = parse(info.endDateTime);
        image = info.image == null ? "" : info.image;
        openType = info.openType;
        url = info.url == null ? "" : info.url;
        // lastmodify is copied as the server gave it, with no unit conversion.
        lastModify = info.lastmodify;
    }

    /**
     * An empty string, or one not matching the pattern, gives 0 instead of throwing.
     */
    private static long parse(String time) {
        try {
            return TextUtils.isEmpty(time) ? 0 : TimeUtils.parse(time, "yyyy-MM-dd HH:mm:ss").getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    public String getId() {
        return id;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public String getImage() {
        return image;
    }

    public int getOpenType() {
        return openType;
    }

    public String getUrl() {
        return url;
    }

    public long getLastModify() {
        return lastModify;
    }
}
