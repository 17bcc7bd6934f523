/*
 * Makes smaller JPEG copies of picture files in a given folder. compressImg queues one task per
 * path on a single shared worker thread, so pictures are handled one at a time in list order; each
 * task runs compress, which decodes through decodeSampled, writes the JPEG and frees the bitmap,
 * and the result or exception is posted to the main thread. decodeSampled is public and also
 * serves alone to load a size-bounded bitmap.
 */
package com.velvibex.cs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.velvibex.cs.tools.luban.OnCompressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageU {
    /**
     * Longest side kept after compression, in pixels.
     */
    private static final int COMPRESS_MAX_SIDE = 1280;
    /**
     * Bitmap.compress quality on its 0 to 100 scale.
     */
    private static final int COMPRESS_JPEG_QUALITY = 70;

    /**
     * One thread for every call, so a second call's pictures wait behind those of the first.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Posts listener callbacks to the main looper, so the UI can be touched from them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Shrinks each picture into the folder as a JPEG of at most COMPRESS_MAX_SIDE pixels a side,
     * one after another on a worker thread. The listener hears each one on the main thread.
     */
    public static void compressImg(Context context, final String folder, List<String> paths, final OnCompressListener listener) {
        for (final String path : paths) {
            // Called on the caller's thread for every path before any work starts, so all onStart
            // calls come before any onSuccess or onError.
            listener.onStart();
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File file = compress(path, folder);
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(file);
                            }
                        });
                    } catch (final Exception e) {
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            });
        }
    }

    private static File compress(String path, String folder) throws IOException {
        Bitmap bitmap = decodeSampled(path, COMPRESS_MAX_SIDE);
        // Null when the file has no readable size or cannot be decoded.
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        // Names like cs_<nanoTime>.jpg; files are written one after another on the single worker,
        // so each gets its own time value.
        File target = new File(folder, "cs_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_JPEG_QUALITY, out)) {
                throw new IOException("cannot encode: " + path);
            }
        } finally {
            // Frees the pixels whether the write succeeded or threw; the stream is already closed
            // by try-with-resources.
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Decodes the picture halved as often as needed to bring its longest side to maxSide or less;
     * null when it is no picture.
     */
    public static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A non-positive size means the file was not decoded as a picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        // Doubles until the longest side fits, e.g. 4000x3000 with maxSide 1280: 4000, then 2000,
        // then 1000, giving 4 and about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > maxSide) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // Second pass with the same options, now decoding pixels at the chosen sample size.
        return BitmapFactory.decodeFile(path, options);
    }
}
