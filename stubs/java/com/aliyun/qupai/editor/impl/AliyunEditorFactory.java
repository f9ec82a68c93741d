package com.aliyun.qupai.editor.impl;

import android.net.Uri;

import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.EditorImpl;

/** Stand-in for the video SDK's editor factory ("creat" as the SDK spells it). */
public class AliyunEditorFactory {
    public static AliyunIEditor creatAliyunEditor(Uri project) {
        return new EditorImpl(project);
    }
}
