package com.velvibex.overseas.micasdk.config;

import com.velvibex.overseas.micasdk.R;

public class SDKConfig {
    /**
     * The view the pages (fragments) of FoundationActivity are shown in.
     */
    public static final int CONTAINER_ID = R.id.fl_mts_frame_container;
}
