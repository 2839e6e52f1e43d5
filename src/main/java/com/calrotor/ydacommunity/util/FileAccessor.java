/*
 * Gives the chat code fixed folders under external storage for voice clips, attachments and
 * rich-text previews, and creates them on demand. The voice and file getters create their folder
 * each time they are called. initFileAccess therefore just calls them once and also creates the
 * rich-text folder.
 */
package com.calrotor.ydacommunity.util;

import android.os.Environment;

import java.io.File;

/**
 * 聊天用到的本地目录：语音、附件和富文本预览，都在外部存储的 yuanda/YdaCommunity 下。
 */
public class FileAccessor {

    private static final String ROOT = "yuanda/YdaCommunity";

    /** 富文本（链接预览）文件目录 */
    public static final String IMESSAGE_RICH_TEXT = new File(Environment.getExternalStorageDirectory(),
            ROOT + "/richtext").getAbsolutePath();

    /** 建好各目录 */
    public static void initFileAccess() {
        getVoicePathName();
        getFilePathName();
        // The rich-text path is a string computed when the class loads, and within this class its
        // folder is created only here.
        new File(IMESSAGE_RICH_TEXT).mkdirs();
    }

    /** 语音消息目录 */
    public static File getVoicePathName() {
        return dir("voice");
    }

    /** 文件消息目录 */
    public static File getFilePathName() {
        return dir("file");
    }

    private static File dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT + "/" + name);
        // mkdirs also creates any missing parent folders, including the shared root.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
