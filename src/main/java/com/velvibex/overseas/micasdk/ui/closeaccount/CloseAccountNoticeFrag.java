/*
 * Groups the title's back button and cancel under one listener that pops this page. Next pushes
 * CloseAccountAgreementFrag into the same container through fragBackTool. The page has no
 * presenter and loads nothing, so it only moves between pages.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;

/**
 * First page of closing an account: what closing means. Next leads to the agreement page, whose
 * cancel comes back past this page.
 */
public class CloseAccountNoticeFrag extends BaseBindPFragment {
    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private Button btn_mts_close_account_cancel;
    private Button btn_mts_close_account_next_step;

    @NonNull
    public static CloseAccountNoticeFrag newInstance(@NonNull BaseActivity activity) {
        // Reuses the fragment registered under this class's name while it still has a view;
        // otherwise a new one is created.
        CloseAccountNoticeFrag frag = (CloseAccountNoticeFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(CloseAccountNoticeFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new CloseAccountNoticeFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_notice_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        btn_mts_close_account_cancel = rootView.findViewById(R.id.btn_mts_close_account_cancel);
        btn_mts_close_account_next_step = rootView.findViewById(R.id.btn_mts_close_account_next_step);
        tv_mts_title_name.setText(R.string.mts_close_account_text);
        fl_mts_title_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViewsEvent() {
        // One listener is shared by the back and cancel controls, so both act exactly alike.
        OnceClickListener back = new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        };
        fl_mts_title_back.setOnClickListener(back);
        btn_mts_close_account_cancel.setOnClickListener(back);
        btn_mts_close_account_next_step.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // newInstance may return an agreement page that is already registered, and this
                // page stays below it on the stack.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountAgreementFrag.newInstance(activity), true);
            }
        });
    }

    @Override
    protected void loadData() {
    }
}
