/*
 * Serves as the template for the close-account input pages: subclasses supply the texts, hint,
 * check and request, and this class owns the views and the presenter. initPresenter creates the
 * CloseAccountConfirmP that subclasses reach through a protected field in confirm. initViews calls
 * initTexts only after the title and tip views are found, so subclasses can use those fields
 * there.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;

/**
 * Last page of closing an account: one input, whose hint is also the message shown when the input
 * is not valid; confirming hands it to CloseAccountConfirmP.
 */
abstract class CloseAccountInputFrag extends BaseBindPFragment {
    private FrameLayout fl_mts_title_back;
    protected TextView tv_mts_title_name;
    protected TextView tv_mts_close_account_input_tip;
    private EditText edt_mts_close_account_input;
    private Button btn_mts_close_account_confirm;

    /**
     * Assigned in initPresenter, so it is null until the base fragment has called that.
     */
    protected CloseAccountConfirmP closeAccountConfirmP;

    /**
     * Sets the title and the tip above the input.
     */
    protected abstract void initTexts();

    protected abstract int hintRId();

    protected abstract boolean isInputValid(String input);

    protected abstract void confirm(String input);

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_input_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        closeAccountConfirmP = new CloseAccountConfirmP();
        return closeAccountConfirmP;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_close_account_input_tip = rootView.findViewById(R.id.tv_mts_close_account_input_tip);
        edt_mts_close_account_input = rootView.findViewById(R.id.edt_mts_close_account_input);
        btn_mts_close_account_confirm = rootView.findViewById(R.id.btn_mts_close_account_confirm);

        fl_mts_title_back.setVisibility(View.VISIBLE);
        // Must come after the lookups above, because subclasses write into tv_mts_title_name and
        // tv_mts_close_account_input_tip.
        initTexts();
        edt_mts_close_account_input.setHint(hintRId());
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Pops this page off the fragment stack and returns to the previous page; no
                // request is made.
                activity.fragBackTool.back();
            }
        });
        btn_mts_close_account_confirm.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                String input = edt_mts_close_account_input.getText().toString().trim();
                if (!isInputValid(input)) {
                    // On invalid input the hint text itself is shown as the message, and confirm
                    // is not called.
                    activity.getMsgDialog().show(getString(hintRId()));
                    return;
                }
                confirm(input);
            }
        });
    }

    @Override
    protected void loadData() {
    }
}
