/*
 * Collects the images on the device into per-folder albums and opens the picker page.
 * getPhotoAlbum fills an insertion-ordered map keyed by folder. It reads MediaStore first, sorted
 * newest first, and only if that yields nothing does it walk external storage to a limited depth
 * and sort the files by modification time. Because photos always arrive newest first, each album's
 * first photo is its newest and albums appear in the order their newest photo is met. Both paths
 * go through add, so they group photos the same way.
 */
package com.calrotor.ydacommunity.view.uploadpics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地相册：读取手机里的图片并按所在文件夹分成相册，以及打开相册选择页。
 */
public class AlbumUtil {

    private static final String TAG = "AlbumUtil";
    /** 选择图片的请求码（BaseIMActivity.REQUEST_CODE_SEND_PICTURE 也是 10） */
    private static final int REQUEST_CODE_ALBUM = 10;
    /** 扫描文件夹时的最大层数 */
    private static final int MAX_SCAN_DEPTH = 6;

    /**
     * 打开相册选择页（AlbumAcy），结果在 onActivityResult 的 "drr" 中（选中图片路径的列表）
     *
     * @param activity 发起的页面
     * @param drr      已经选中的图片路径，可为 null
     * @param type     1 时选择页的按钮显示“上传”，其他为“确定”
     */
    public static void gotoAlbum(Activity activity, ArrayList<String> drr, int type) {
        Intent intent = new Intent(activity, AlbumAcy.class);
        // The "drr" extra is added only when the list is non-null, so the picker sees an absent
        // extra rather than a null one.
        if (drr != null) {
            intent.putStringArrayListExtra("drr", drr);
        }
        intent.putExtra("type", type);
        // The result comes back to activity.onActivityResult with request code 10.
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * 得到所有相册：每个相册的照片按修改时间从新到旧，相册按其最新照片的先后排列。
     * 先读系统媒体库；媒体库里没有图片时扫描外部存储中的图片文件。
     */
    public static List<PhotoAibum> getPhotoAlbum(Context context) {
        // LinkedHashMap keeps albums in the order they are first seen. With newest-first input,
        // that gives the album ordering described above.
        LinkedHashMap<String, PhotoAibum> albums = new LinkedHashMap<String, PhotoAibum>();
        queryMediaStore(context, albums);
        // The file scan runs only when MediaStore yielded no existing file. That includes a null
        // cursor or a query that threw.
        if (albums.isEmpty()) {
            List<File> images = new ArrayList<File>();
            File root = Environment.getExternalStorageDirectory();
            if (root != null && root.isDirectory()) {
                scan(root, 0, images);
            }
            // 从新到旧
            File[] sorted = images.toArray(new File[images.size()]);
            Arrays.sort(sorted, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The comparator returns the sign of the long difference instead of casting it
                    // to int, which could overflow for timestamps far apart.
                    long d = b.lastModified() - a.lastModified();
                    return d > 0 ? 1 : (d < 0 ? -1 : 0);
                }
            });
            for (File f : sorted) {
                File parent = f.getParentFile();
                // Albums are keyed by the folder's absolute path, so two folders with the same
                // name stay separate.
                String key = parent == null ? "" : parent.getAbsolutePath();
                add(albums, key, parent == null ? "" : parent.getName(), f.getAbsolutePath());
            }
        }
        return new ArrayList<PhotoAibum>(albums.values());
    }

    private static void add(Map<String, PhotoAibum> albums, String key, String name, String path) {
        PhotoAibum album = albums.get(key);
        if (album == null) {
            album = new PhotoAibum(name == null ? "" : name);
            albums.put(key, album);
        }
        // Photos are appended, so within an album they keep the order they were added in.
        album.getBitList().add(new PhotoItem(path));
    }

    private static void queryMediaStore(Context context, Map<String, PhotoAibum> albums) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            // getColumnIndex returns -1 for a missing column. Each read below checks for that and
            // yields null instead of throwing.
            int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int nameIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String path = dataIdx >= 0 ? cursor.getString(dataIdx) : null;
                // Rows whose file is no longer on disk are skipped, so stale media entries create
                // neither albums nor photos.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String bucket = bucketIdx >= 0 ? cursor.getString(bucketIdx) : null;
                String name = nameIdx >= 0 ? cursor.getString(nameIdx) : null;
                File parent = new File(path).getParentFile();
                // A missing bucket id falls back to the folder path, and a missing name falls back
                // to the folder name.
                if (bucket == null) {
                    bucket = parent == null ? "" : parent.getAbsolutePath();
                }
                if (name == null) {
                    name = parent == null ? "" : parent.getName();
                }
                add(albums, bucket, name, path);
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when storage access is not granted, is only
            // logged. Albums filled before the failure are kept.
            Log.e(TAG, "读取媒体库失败: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isImage(String name) {
        // Locale.US keeps lower-casing stable in locales where "I" lowers to a different letter.
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")
                || n.endsWith(".gif") || n.endsWith(".bmp") || n.endsWith(".webp");
    }

    private static void scan(File dir, int depth, List<File> out) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder or on an I/O error. Such a folder is
        // skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Hidden entries are skipped, and for a hidden folder its whole subtree is skipped
            // with it.
            if (f.isHidden()) {
                continue;
            }
            if (f.isDirectory()) {
                if (depth < MAX_SCAN_DEPTH) {
                    scan(f, depth + 1, out);
                }
            } else if (isImage(f.getName())) {
                out.add(f);
            }
        }
    }
}
