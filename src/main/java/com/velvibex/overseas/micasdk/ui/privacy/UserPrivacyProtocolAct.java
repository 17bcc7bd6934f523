/*
 * Shows links to the user agreement and privacy pages, each opened full screen by
 * InterfaceImplHelper with its ProtocolType, plus agree and disagree buttons. Agree saves the
 * consent flag in ConfigsHelper, sets RESULT_AGREED and finishes normally. Disagree finishes
 * through finishActByUser.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.os.Bundle;
import android.view.View;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

/**
 * Consent screen shown by init until the user agrees. Agreeing stores the consent and returns
 * RESULT_AGREED, which lets InterfaceImpl.onActivityResult go on with init; disagreeing or going
 * back leaves without a result.
 */
public class UserPrivacyProtocolAct extends BaseActivity {

    /**
     * 101 differs from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1), so no other
     * close reads as consent.
     */
    public static final int RESULT_AGREED = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_privacy_protocol_act);

        findViewById(R.id.tv_mts_to_user_agreement).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(UserPrivacyProtocolAct.this,
                        ProtocolType.AGREEMENT_PROTOCOL);
            }
        });
        findViewById(R.id.tv_mts_to_user_private).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(UserPrivacyProtocolAct.this,
                        ProtocolType.PRIVACY_PROTOCOL);
            }
        });
        findViewById(R.id.btn_mts_privacy_agree).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Consent is stored before the result is set and the activity finishes, so it is
                // saved before the caller reads RESULT_AGREED.
                ConfigsHelper.getInstance().setHadAgreePrivacyProtocol(UserPrivacyProtocolAct.this, true);
                setResult(RESULT_AGREED);
                finishActNormal();
            }
        });
        findViewById(R.id.btn_mts_privacy_disagree).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // No consent is stored and no result is set.
                finishActByUser();
            }
        });
    }
}
