// Stand-in for PictureSelector 2.x's PictureFileUtils (com.luck.picture.lib, not served).
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {

    /** The cache folder picked pictures are copied into. */
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "picture_cache");
    }

    /** Deletes the files in the picture cache folder. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
