/*
 * File helpers around the app's cache directory. They turn a picked URI into a readable local
 * path, make timestamp names, and copy or delete files.
 */
package com.brideria.unvemodule.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtil {
    private static final String TAG = "StorageUtil";

    /**
     * 选择器给出的 uri 的文件路径；content: 的内容复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        // A file: URI already names a path, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The name comes from the URI string's hash. The same URI therefore maps to the same cache
        // file, and a repeated pick reuses it without copying again.
        File file = new File(getCacheDir(context), "pick_" + Integer.toHexString(uri.toString().hashCode()));
        if (!file.exists()) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Files.copy(in, file.toPath());
            } catch (Exception e) {
                // A failed open or copy is logged, and the method returns null instead of a path.
                Log.e(TAG, "getPath", e);
                return null;
            }
        }
        return file.getPath();
    }

    public static String getCurrentTimes() {
        // Gives 17 digits down to the millisecond, so two calls within one millisecond return
        // equal strings.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void copyFile(String from, String to) {
        try {
            // Overwrites an existing target. Errors are only logged, so the caller gets no sign of
            // failure.
            Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            Log.e(TAG, "copyFile", e);
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
