/*
 * Plain activity that takes its title and page URL from intent extras and shows them above a
 * full-screen WebView. A close button finishes it, and onDestroy destroys the WebView before the
 * activity goes.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;

/**
 * Shows the page at extra "key_webview_url" under the title in extra "key_title_name".
 */
public class FullScreenWebViewAct extends Activity {

    public static final String KEY_TITLE_NAME = "key_title_name";
    public static final String KEY_WEBVIEW_URL = "key_webview_url";

    private WebView wv_mts_full_screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_webview_full_screen_act);
        TextView tv_mts_webview_title = findViewById(R.id.tv_mts_webview_title);
        wv_mts_full_screen = findViewById(R.id.wv_mts_full_screen);

        // A missing title extra gives null, which shows an empty title.
        tv_mts_webview_title.setText(getIntent().getStringExtra(KEY_TITLE_NAME));
        // Links inside the page open in this view, not in a browser.
        wv_mts_full_screen.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(KEY_WEBVIEW_URL);
        // Without a URL extra the view stays blank.
        if (url != null) {
            wv_mts_full_screen.loadUrl(url);
        }

        findViewById(R.id.btn_mts_webview_close).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down.
        wv_mts_full_screen.destroy();
        super.onDestroy();
    }
}
