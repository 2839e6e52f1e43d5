/*
 * Loads the emoji configuration from the app's assets as a list of trimmed, non-empty lines.
 * Splitting each line into file name and text is left to the caller.
 */
package com.calrotor.ydacommunity.view.smilies;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取表情配置文件 assets/emoji：每行 “图片文件名,表情文字”，例如 “smile.png,[微笑]”。
 */
public class FileUtils {

    /** assets 中的表情配置文件 */
    private static final String EMOJI_FILE = "emoji";

    /**
     * 读出表情配置的所有非空行；文件不存在时返回空列表
     */
    public static List<String> getEmojiFile(Context context) {
        List<String> list = new ArrayList<String>();
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(EMOJI_FILE);
            // Decoding as UTF-8 is explicit, so the emoji texts read the same on any device
            // default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Trimming removes surrounding whitespace, so a line of only spaces is treated as
                // empty and skipped.
                line = line.trim();
                if (line.length() > 0) {
                    list.add(line);
                }
            }
        } catch (IOException e) {
            // On a read failure the lines read so far are still returned, so a partly read file
            // gives a partial list rather than an exception.
            Log.e("FileUtils", "读取表情文件失败: " + e.getMessage());
        } finally {
            // Closing the asset stream is enough, because the reader only wraps it. A failure to
            // close is ignored since the list is already complete.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return list;
    }
}
