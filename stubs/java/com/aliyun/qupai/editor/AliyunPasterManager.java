package com.aliyun.qupai.editor;

/** Stand-in for the editor's sticker manager. */
public class AliyunPasterManager {
    private int width;
    private int height;

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
