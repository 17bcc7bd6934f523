/*
 * Configures the shared input page for the emailed code: the tip names the account of the user
 * UserHelper saved, any non-empty input passes the check, and confirming sends the code through
 * confirmByCode.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import androidx.annotation.NonNull;

import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Security step after the deletion mail: the player types the code the mail holds; confirming
 * freezes the account for deletion and logs out.
 */
public class CloseAccountEmailSecurityVerifyFrag extends CloseAccountInputFrag {

    @NonNull
    public static CloseAccountEmailSecurityVerifyFrag newInstance(@NonNull BaseActivity activity) {
        // Reuses the fragment registered under this class's name while it still has a view;
        // otherwise a new one is created.
        CloseAccountEmailSecurityVerifyFrag frag = (CloseAccountEmailSecurityVerifyFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(CloseAccountEmailSecurityVerifyFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new CloseAccountEmailSecurityVerifyFrag();
        }
        return frag;
    }

    @Override
    protected void initTexts() {
        tv_mts_title_name.setText(R.string.mts_close_account_security_verify);
        // When no user is saved, for example after clearUser, the tip shows an empty account name.
        User user = UserHelper.getInstance().getUser(activity);
        tv_mts_close_account_input_tip.setText(getString(R.string.mts_close_account_code_sent,
                user == null ? "" : user.getAccountNameMaybeEmpty()));
    }

    @Override
    protected int hintRId() {
        return R.string.mts_close_account_code_hint;
    }

    @Override
    protected boolean isInputValid(String input) {
        // The base class has already trimmed the input, so an input of spaces alone fails; the
        // code's format is not checked here.
        return !input.isEmpty();
    }

    @Override
    protected void confirm(String input) {
        closeAccountConfirmP.confirmByCode(input);
    }
}
