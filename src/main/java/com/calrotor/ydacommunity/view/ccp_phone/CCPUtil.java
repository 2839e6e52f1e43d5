package com.calrotor.ydacommunity.view.ccp_phone;

import com.calrotor.ydacommunity.util.FileAccessor;

import java.io.File;
import java.io.IOException;

/**
 * 拍照、录像的临时文件
 */
public class CCPUtil {

    public static File TackPicFilePath() {
        return createFile("IMG_", ".jpg");
    }

    public static File TackVideoFilePath() {
        return createFile("VID_", ".mp4");
    }

    private static File createFile(String prefix, String suffix) {
        File dir = FileAccessor.getFilePathName();
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, prefix + System.currentTimeMillis() + suffix);
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
