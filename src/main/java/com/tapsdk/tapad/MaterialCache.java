/*
 * Keeps material files in the app's cache under a name derived from the URL, so a URL is
 * downloaded once and later calls return the stored file. fetch is synchronized on the class, so
 * concurrent callers wait, and a second caller for the same URL finds the file already written.
 */
package com.tapsdk.tapad;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The ads' material files (videos) on the device: cacheDir/tapad_material/&lt;md5 of the URL&gt;,
 * downloaded once.
 */
public final class MaterialCache {
    /** Blocking: the file of the URL, downloaded when it is not there yet (one download at a time). */
    public static synchronized File fetch(Context context, String url) throws IOException {
        File dir = new File(context.getCacheDir(), "tapad_material");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        // The extension comes from the path without its query. Example: "a/b/v.mp4?t=1" gives
        // ".mp4", but "a/b.d/file" gives "" because its last dot comes before the last slash.
        String ext = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : "";
        File file = new File(dir, TextHelper.encrypt(url).toLowerCase() + ext);
        // A missing or empty file has length 0 and is downloaded again.
        if (file.length() > 0) {
            return file;
        }
        Request request = new Request.Builder().url(HttpUtil.buildUrl(url, null)).build();
        try (Response response = NetworkManager.getInstance().okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("material " + url + ": HTTP " + response.code());
            }
            // Writing to a .part file and renaming it afterwards keeps an interrupted download
            // from leaving a non-empty file under the final name, which the length check would
            // accept.
            File part = new File(dir, file.getName() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
        }
        return file;
    }
}
