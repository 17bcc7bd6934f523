/*
 * Shows a title, a close button and two choice buttons, and reports which one the player pressed
 * through the listener InterfaceImpl.getmOnAppReviewChoice returns. It has no presenter and loads
 * nothing: views are looked up in initViews, and their listeners are set in setViewsEvent. Each
 * handler finishes the activity before it calls the listener.
 */
package com.velvibex.overseas.micasdk.ui.appreview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

/**
 * The app review prompt: each choice closes the page, then goes to the listener appReview stored.
 */
public class AppReviewFrag extends BaseBindPFragment {

    private TextView tv_mts_title_name;
    private FrameLayout fl_mts_title_close;
    private TextView btn_mts_app_review_to_review;
    private TextView btn_mts_app_review_to_cs;

    /**
     * The fragment already registered under this class's canonical name is reused only while its
     * view exists; otherwise a new one is made, so a fragment whose view was destroyed is never
     * shown again.
     */
    public static AppReviewFrag newInstance(@NonNull BaseActivity activity) {
        AppReviewFrag frag = (AppReviewFrag) activity.getSupportFragmentManager().findFragmentByTag(AppReviewFrag.class.getCanonicalName());
        return (frag == null || frag.rootView == null) ? new AppReviewFrag() : frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_app_review_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        // No presenter: nothing on this page talks to the server.
        return null;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        btn_mts_app_review_to_review = rootView.findViewById(R.id.btn_mts_app_review_to_review);
        btn_mts_app_review_to_cs = rootView.findViewById(R.id.btn_mts_app_review_to_cs);

        tv_mts_title_name.setText(R.string.mts_app_review_title);
        fl_mts_title_close.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Close uses finishActByUser, while both choices use finishActNormal; how the two
                // differ is decided by BaseActivity.
                activity.finishActByUser();
                // The listener is used without a null check, so appReview must have stored one
                // before this page opens.
                InterfaceImpl.getInstance().getmOnAppReviewChoice().onClose();
            }
        });
        btn_mts_app_review_to_review.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.finishActNormal();
                InterfaceImpl.getInstance().getmOnAppReviewChoice().onToGoogleReviewApi();
            }
        });
        btn_mts_app_review_to_cs.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.finishActNormal();
                InterfaceImpl.getInstance().getmOnAppReviewChoice().onChoiceCustomServer();
            }
        });
    }
}
