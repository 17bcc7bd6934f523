/*
 * Shows the notice from the cached configs in a transparent WebView under a titled header with a
 * close button. No presenter or loading step is used; all content is set in initViews. The close
 * button is the only way on from the page. It first stores the announce update time through
 * ConfigsHelper, then passes the activity to InterfaceImpl to start the login or auto-login.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.utils.HtmlAdaptU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;

/**
 * Announcement page (ANNOUNCE): the configs' notice. Closing it marks the notice seen and goes
 * on to the login.
 */
public class AnnounceFrag extends BaseBindPFragment {

    private TextView tv_mts_title_name;
    private FrameLayout fl_mts_title_close;
    private WebView wv_mts_announce;

    public static AnnounceFrag newInstance(@NonNull BaseActivity activity) {
        // Reuses the fragment registered under its canonical class name only if its view was
        // already built; otherwise a fresh page is made.
        AnnounceFrag frag = (AnnounceFrag) activity.getSupportFragmentManager().findFragmentByTag(AnnounceFrag.class.getCanonicalName());
        return (frag == null || frag.rootView == null) ? new AnnounceFrag() : frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_announce_frag;
    }

    // No server work: the notice came with the configs.
    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        // Only a FoundationActivity host gets its background set.
        if (activity instanceof FoundationActivity) {
            ((FoundationActivity) activity).setBackground();
        }
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        wv_mts_announce = rootView.findViewById(R.id.wv_mts_announce);

        tv_mts_title_name.setText(R.string.mts_notice_text);
        fl_mts_title_close.setVisibility(View.VISIBLE);
        // Transparent so the activity's background shows behind the notice.
        wv_mts_announce.setBackgroundColor(Color.TRANSPARENT);
        // The encoding argument is null, so the charset is given in the MIME type.
        wv_mts_announce.loadData(HtmlAdaptU.adapt(ConfigsHelper.getInstance().getNotice(), null), "text/html;charset=UTF-8", null);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The time is saved before login starts, so it is stored even if the next step
                // leaves this page.
                ConfigsHelper.getInstance().saveAnnounceUpdateTime(activity);
                InterfaceImpl.getInstance().startLoginOrAutoLogin(activity);
            }
        });
    }

    /**
     * Nothing to fetch.
     */
    @Override
    protected void loadData() {
    }
}
