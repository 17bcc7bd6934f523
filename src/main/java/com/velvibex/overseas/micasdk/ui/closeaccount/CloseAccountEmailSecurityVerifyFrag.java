package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Security step after the deletion mail: the player types the code the mail holds; confirming
 * freezes the account for deletion and logs out.
 */
public class CloseAccountEmailSecurityVerifyFrag extends BaseBindPFragment {
    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_close_account_input_tip;
    private EditText edt_mts_close_account_input;
    private Button btn_mts_close_account_confirm;

    private CloseAccountConfirmP closeAccountConfirmP;

    @NonNull
    public static CloseAccountEmailSecurityVerifyFrag newInstance(@NonNull BaseActivity activity) {
        CloseAccountEmailSecurityVerifyFrag frag = (CloseAccountEmailSecurityVerifyFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(CloseAccountEmailSecurityVerifyFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new CloseAccountEmailSecurityVerifyFrag();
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
        tv_mts_title_name.setText(R.string.mts_close_account_security_verify);
        User user = UserHelper.getInstance().getUser(activity);
        tv_mts_close_account_input_tip.setText(getString(R.string.mts_close_account_code_sent,
                user == null ? "" : user.getAccountNameMaybeEmpty()));
        edt_mts_close_account_input.setHint(R.string.mts_close_account_code_hint);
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
                String code = edt_mts_close_account_input.getText().toString().trim();
                if (code.isEmpty()) {
                    activity.getMsgDialog().show(getString(R.string.mts_close_account_code_hint));
                    return;
                }
                closeAccountConfirmP.confirmByCode(code);
            }
        });
    }

    @Override
    protected void loadData() {
    }
}
