package com.velvibex.overseas.micasdk.ui.closeaccount;

import androidx.annotation.NonNull;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;

/**
 * An unbound third-party account has no email to verify: the player gives an email to be
 * contacted at, and confirming freezes the account for deletion and logs out.
 */
public class CloseAccountContactEmailFrag extends CloseAccountInputFrag {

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
    protected void initTexts() {
        tv_mts_title_name.setText(R.string.mts_close_account_contact_email);
        tv_mts_close_account_input_tip.setText(R.string.mts_close_account_contact_email_tip);
    }

    @Override
    protected int hintRId() {
        return R.string.mts_close_account_contact_email_hint;
    }

    @Override
    protected boolean isInputValid(String input) {
        return StringU.isEmail(input);
    }

    @Override
    protected void confirm(String input) {
        closeAccountConfirmP.confirmByContactEmail(input);
    }
}
