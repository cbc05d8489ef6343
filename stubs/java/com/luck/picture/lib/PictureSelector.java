// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): picking goes through the
// system's ACTION_GET_CONTENT screen, whose picks are added to the ones picked before, and
// previews through ACTION_VIEW.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    /** Application context of the last create() call, used by the static obtainMultipleResult. */
    private static Context appContext;
    /** maxSelectNum of the last picker opened; results beyond it are dropped. */
    static int lastMaxSelectNum = Integer.MAX_VALUE;
    /** selectionMedia of the last picker opened; its result starts with these. */
    static List<LocalMedia> lastSelection = new ArrayList<>();

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        Context context = activity.getApplicationContext();
        appContext = context != null ? context : activity;
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    public PictureSelector themeStyle(int themeStyle) {
        return this;
    }

    /** Shows the picture at position in whatever viewer the system offers. */
    public void openExternalPreview(int position, String directoryPath, List<LocalMedia> medias) {
        if (medias == null || position < 0 || position >= medias.size()) {
            return;
        }
        LocalMedia media = medias.get(position);
        String path = TextUtils.isEmpty(media.getPath()) ? media.getCompressPath() : media.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no viewer installed: nothing to show
        }
    }

    /**
     * The earlier selection followed by the picked image URIs as LocalMedia, up to maxSelectNum:
     * path is the URI text, compressPath a real file (content URIs are copied into the
     * "picture_cache" cache folder) so the app can upload it.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>(lastSelection);
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (int i = 0; i < uris.size() && result.size() < lastMaxSelectNum; i++) {
            Uri uri = uris.get(i);
            LocalMedia media = new LocalMedia();
            media.setPath(uri.toString());
            media.setCompressPath(toFilePath(uri, i));
            result.add(media);
        }
        return result;
    }

    private static String toFilePath(Uri uri, int index) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return uri.toString();
        }
        if ("file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme) || appContext == null) {
            return uri.toString();
        }
        String extension = null;
        String type = appContext.getContentResolver().getType(uri);
        if (type != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }
        File dir = PictureFileUtils.getCacheDir(appContext);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + "." + extension);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = appContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return uri.toString();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return uri.toString();
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
