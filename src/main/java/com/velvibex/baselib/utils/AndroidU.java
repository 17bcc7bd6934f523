package com.velvibex.baselib.utils;

import android.content.Context;

public class AndroidU {
    private AndroidU() {
    }

    /**
     * Looks a string resource up by name in the app's package; 0 when there is none.
     */
    public static int getResStringId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }
}
