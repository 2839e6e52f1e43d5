package com.calrotor.ydacommunity.view.filebrowser;

import android.content.Context;

/**
 * 按文件名得到 MIME 类型：先问系统的 MimeTypeMap，没有再查这里的常用类型表，都没有时为通配类型。
 */
public class MimeTypesTools {

    private static MimeTypes mimeTypes;

    private static synchronized MimeTypes getMimeTypes() {
        if (mimeTypes == null) {
            MimeTypes mt = new MimeTypes();
            String[][] table = {
                    {"text/plain", ".txt"}, {"text/plain", ".log"}, {"text/plain", ".ini"},
                    {"text/html", ".html"}, {"text/html", ".htm"}, {"text/xml", ".xml"},
                    {"text/csv", ".csv"},
                    {"image/jpeg", ".jpg"}, {"image/jpeg", ".jpeg"}, {"image/png", ".png"},
                    {"image/gif", ".gif"}, {"image/bmp", ".bmp"}, {"image/webp", ".webp"},
                    {"audio/amr", ".amr"}, {"audio/mpeg", ".mp3"}, {"audio/x-wav", ".wav"},
                    {"audio/ogg", ".ogg"}, {"audio/aac", ".aac"}, {"audio/mp4", ".m4a"},
                    {"video/mp4", ".mp4"}, {"video/3gpp", ".3gp"}, {"video/x-msvideo", ".avi"},
                    {"video/quicktime", ".mov"}, {"video/x-matroska", ".mkv"},
                    {"application/pdf", ".pdf"},
                    {"application/msword", ".doc"},
                    {"application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx"},
                    {"application/vnd.ms-excel", ".xls"},
                    {"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx"},
                    {"application/vnd.ms-powerpoint", ".ppt"},
                    {"application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx"},
                    {"application/zip", ".zip"}, {"application/x-rar-compressed", ".rar"},
                    {"application/x-7z-compressed", ".7z"}, {"application/x-tar", ".tar"},
                    {"application/gzip", ".gz"},
                    {"application/vnd.android.package-archive", ".apk"},
                    {"application/json", ".json"},
            };
            for (String[] row : table) {
                mt.put(row[0], row[1]);
            }
            mimeTypes = mt;
        }
        return mimeTypes;
    }

    /**
     * @param context 上下文
     * @param path    文件路径或文件名
     * @return MIME 类型，不会为 null
     */
    public static String getMimeType(Context context, String path) {
        return getMimeTypes().getMimeType(path);
    }
}
