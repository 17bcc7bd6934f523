package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;

/**
 * An unbound third-party account has no email to verify: the player gives an email to be
 * contacted at, and confirming freezes the account for deletion and logs out.
 */
public class CloseAccountContactEmailFrag extends BaseBindPFragment {
    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_close_account_input_tip;
    private EditText edt_mts_close_account_input;
    private Button btn_mts_close_account_confirm;

    private CloseAccountConfirmP closeAccountConfirmP;

    @NonNull
    public static CloseAccountContactEmailFrag newInstance(@NonNull BaseActivity activity) {
        CloseAccountContactEmailFrag frag = (CloseAccountContactEmailFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(CloseAccountContactEmailFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new CloseAccountContactEmailFrag();
        }
        return frag;
    }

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
        tv_mts_title_name.setText(R.string.mts_close_account_contact_email);
        tv_mts_close_account_input_tip.setText(R.string.mts_close_account_contact_email_tip);
        edt_mts_close_account_input.setHint(R.string.mts_close_account_contact_email_hint);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        });
        btn_mts_close_account_confirm.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                String email = edt_mts_close_account_input.getText().toString().trim();
                if (!StringU.isEmail(email)) {
                    activity.getMsgDialog().show(getString(R.string.mts_close_account_contact_email_hint));
                    return;
                }
                closeAccountConfirmP.confirmByContactEmail(email);
            }
        });
    }

    @Override
    protected void loadData() {
    }
}
