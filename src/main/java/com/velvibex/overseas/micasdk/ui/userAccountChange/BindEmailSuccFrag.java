/*
 * Success page after an email bind: it sets the title, reveals the close control, and makes both
 * close and OK finish the activity. It has no presenter and loads nothing. newInstance returns the
 * instance the fragment manager already holds under the class's canonical name, or a new one.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.view.View;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;

/**
 * Shown once a bound email has been verified and applied; OK or close leaves the account pages.
 */
public class BindEmailSuccFrag extends BaseBindPFragment {

    public static BindEmailSuccFrag newInstance(BaseActivity activity) {
        // The lookup only finds a fragment that was added with this canonical-name tag.
        BindEmailSuccFrag frag = (BindEmailSuccFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(BindEmailSuccFrag.class.getCanonicalName());
        return frag == null ? new BindEmailSuccFrag() : frag;
    }

    @Override
    public BasePresenter initPresenter() {
        // There is no presenter because this page sends no requests.
        return null;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_bind_email_succ_frag;
    }

    @Override
    protected void initViews() {
        ((TextView) rootView.findViewById(R.id.tv_mts_title_name)).setText(R.string.mts_bind_email);
        // The close control is made visible here so that the listener set in setViewsEvent has
        // something to react to.
        rootView.findViewById(R.id.fl_mts_title_close).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViewsEvent() {
        // Both buttons share one listener, so close and OK always behave the same.
        OnceClickListener finish = new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // This leaves through the activity's finishActNormal, not by going back one page.
                activity.finishActNormal();
            }
        };
        rootView.findViewById(R.id.fl_mts_title_close).setOnClickListener(finish);
        rootView.findViewById(R.id.btn_mts_bind_succ_ok).setOnClickListener(finish);
    }

    @Override
    protected void loadData() {
    }
}
