package com.velvibex.cs.tools.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.config.CSConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Picture picker entry: Matisse.from(activity).choose(types)...forResult(code), then
 * obtainPathResult(data) in onActivityResult.
 */
public final class Matisse {
    /**
     * Set by the last forResult.
     */
    static int maxSelectable = 1;
    /**
     * For copying picked content into the pics folder.
     */
    private static Context appContext;

    private final WeakReference<Activity> wrActivity;

    private Matisse(Activity activity) {
        wrActivity = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return wrActivity.get();
    }

    /**
     * File paths of the picked pictures, at most maxSelectable of them. Content the picker hands
     * over as a stream is copied into the pics folder first; what cannot be read is left out.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (paths.size() >= maxSelectable) {
                break;
            }
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            File copy = new File(CSConfig.getCsPicsFolder(appContext), "pick_" + System.nanoTime());
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                paths.add(copy.getAbsolutePath());
            } catch (Exception e) {
                LogU.e("Matisse cannot read " + uri + " : " + e.getMessage());
            }
        }
        return paths;
    }
}
