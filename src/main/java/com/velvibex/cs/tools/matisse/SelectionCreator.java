/*
 * Collects picker options and turns them into a system ACTION_OPEN_DOCUMENT request. Only the mime
 * types and maxSelectable reach the Intent. forResult also copies the count into Matisse, so
 * obtainPathResult can trim the returned list later.
 */
package com.velvibex.cs.tools.matisse;

import android.app.Activity;
import android.content.Intent;

import com.velvibex.cs.tools.matisse.engine.impl.GlideEngine;

import java.util.Set;

/**
 * Picker options. The choice is handed to the system's document picker, which shows the pictures
 * itself; only the mime types and the count matter to it, the look options have no effect.
 */
public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    /**
     * Defaults to 1, which leaves multiple selection off in forResult.
     */
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    /**
     * Returns this unchanged, as do the other look options below, so chained calls still compile
     * and run.
     */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /**
     * obtainPathResult keeps at most this many of the picked pictures.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        // The activity is held weakly; once it is gone nothing is started.
        if (activity == null) {
            return;
        }
        // Converts each enum to its MIME string, so {JPEG, PNG} becomes [image/jpeg, image/png].
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType mimeType : mimeTypes) {
            types[i++] = mimeType.toString();
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        // This is static and shared, so a later forResult replaces it before an earlier result is
        // read.
        Matisse.maxSelectable = maxSelectable;
        activity.startActivityForResult(intent, requestCode);
    }
}
