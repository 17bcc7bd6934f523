package com.velvibex.cs.config;

import android.content.Context;

import java.io.File;

public class CSConfig {
    private static final String PICS_FOLDER_NAME = "mts_cs_pics";

    /**
     * The folder picked and compressed pictures are written to, created when missing.
     */
    public static String getCsPicsFolder(Context context) {
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File folder = new File(root, PICS_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
