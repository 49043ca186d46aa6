/*
 * Prepares files on local storage: a fixed directory under the app's private files directory, and
 * copies of asset files, which TTSUtilsTest later finds there as baiduTTS/bd_etts_text.dat.
 */
package cn.gallaren.commonlib.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {
    /**
     * 应用文件目录下的临时目录，没有时创建
     */
    public static String createTmpDir(Context context) {
        // The path is always files/baiduTTS, and any existing contents are kept.
        File dir = new File(context.getFilesDir(), "baiduTTS");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 把assets中的source复制到dest；dest已存在且isCover为false时保留原文件
     */
    public static void copyFromAssets(AssetManager assets, String source, String dest, boolean isCover)
            throws IOException {
        // The existence check applies only when isCover is false, so with isCover true an existing
        // dest is truncated and rewritten.
        if (!isCover && new File(dest).exists()) {
            return;
        }
        // Both streams close on every exit, including when open, read or write throws, and the
        // IOException then reaches the caller. Data moves in 1024-byte chunks until read returns
        // -1.
        try (InputStream is = assets.open(source); FileOutputStream fos = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int size;
            while ((size = is.read(buffer)) != -1) {
                fos.write(buffer, 0, size);
            }
        }
    }
}
