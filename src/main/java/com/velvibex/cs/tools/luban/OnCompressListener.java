package com.velvibex.cs.tools.luban;

import java.io.File;

/**
 * Called on the main thread for each picture ImageU.compressImg shrinks.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
