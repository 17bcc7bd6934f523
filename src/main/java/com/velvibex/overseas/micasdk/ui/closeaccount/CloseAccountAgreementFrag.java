/*
 * Shows the account-deletion notice as HTML in a WebView inside a scroll view, makes the user tick
 * an agreement box, and then runs a two-step server flow through CloseAccountAgreementP. The
 * scroll view, the vertical seek bar and the fast-scroll control each move the others, so any one
 * of them scrolls the notice. Pressing next step first asks the presenter for a time-interval
 * check; on success, third-party unbound accounts go to the contact-email page and all other
 * accounts get a verification mail. Each presenter result comes back through an IAgreementView
 * callback, which dismisses the loading dialog and picks the next page. The user is read in
 * initViews and the presenter is created in initPresenter, and the later requests depend on both.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.HtmlAdaptU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.overseas.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.FastScrollControllerView;
import com.velvibex.overseas.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;

/**
 * description: 注销账号(删除帐号)-提交删除账号申请时的需知页面
 */
public class CloseAccountAgreementFrag extends BaseBindPFragment implements IAgreementView {

    //<editor-fold desc="UI控件">
    private TextView tv_mts_title_name;
    private AgreementScrollView sv_mts_close_account_agreement;
    private WebView wv_mts_close_account_agreement_detail;
    private VerticalRangeSeekBar seek_mts_close_account_agreement;
    private LinearLayout ll_mts__agree_clost_account_agreement;
    private ImageView iv_mts_is_agree_close_account;
    private Button btn_mts_close_account_cancel;
    private Button btn_mts_close_account_next_step;
    private FastScrollControllerView fscv_mts_fast_scroll_for_content;
    private TextView tv_mts_to_user_close_account_agreement;
    //</editor-fold>

    //<editor-fold desc="内部变量">
    private boolean isCheckAgreement = false;
    /**
     * Shared by the delayed runnable in onPageStarted and by onPageFinished, so the loading dialog
     * appears only if the page is still loading after 500 ms.
     */
    private boolean isLoadingStillNeed = true;
    /**
     * Holds only the bad-link dialog from shouldOverrideUrlLoading, so that onStop can dismiss it.
     */
    private MsgDialog msgDialog;
    private CloseAccountAgreementP closeAccountAgreementP;
    private User user;
    //</editor-fold>

    @NonNull
    public static CloseAccountAgreementFrag newInstance(@NonNull BaseActivity activity) {
        // Looks up an existing instance by the canonical class name tag and reuses it only if its
        // rootView has been inflated; otherwise a fresh fragment is returned.
        CloseAccountAgreementFrag frag = (CloseAccountAgreementFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountAgreementFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            return new CloseAccountAgreementFrag();
        } else {
            return frag;
        }
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_agreement_frag;
    }

    /**
     * Left empty; views are bound in initViews against the inflated rootView.
     */
    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        sv_mts_close_account_agreement = rootView.findViewById(R.id.sv_mts_close_account_agreement);
        wv_mts_close_account_agreement_detail = rootView.findViewById(R.id.wv_mts_close_account_agreement_detail);
        seek_mts_close_account_agreement = rootView.findViewById(R.id.seek_mts_close_account_agreement);
        ll_mts__agree_clost_account_agreement = rootView.findViewById(R.id.ll_mts__agree_clost_account_agreement);
        iv_mts_is_agree_close_account = rootView.findViewById(R.id.iv_mts_is_agree_close_account);
        btn_mts_close_account_cancel = rootView.findViewById(R.id.btn_mts_close_account_cancel);
        btn_mts_close_account_next_step = rootView.findViewById(R.id.btn_mts_close_account_next_step);
        fscv_mts_fast_scroll_for_content = rootView.findViewById(R.id.fscv_mts_fast_scroll_for_content);
        tv_mts_to_user_close_account_agreement = rootView.findViewById(R.id.tv_mts_to_user_close_account_agreement);
        tv_mts_title_name.setText(R.string.mts_close_account_must_know);

        // The user read here is dereferenced later by timeCheck and accountSecurityVerify. Without
        // a token the method returns early, so the WebView is never configured and no notice is
        // loaded.
        user = UserHelper.getInstance().getUser(activity);
        if (user == null || StringU.isNullOrEmpty(user.getToken())) {
            // The message shows for the medium duration, and the account is logged out only when
            // the dialog is cancelled.
            InterfaceImplHelper.getInstance().newMsgDialog(activity).setDurationMillis(MsgDialog.DURATION_MEDIUM).show(getString(R.string.mts_token_invalid))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogU.e("账户登录信息已失效，注销当前账户");
                            InterfaceImplHelper.getInstance().normalLogout(activity);
                        }
                    });
            return;
        }
        //webview设置
        initWebView();
        //删除账户须知详情显示
        setDeleteNoticeDetail();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initWebView() {
        // A transparent background lets the layout's own background show behind the notice HTML.
        wv_mts_close_account_agreement_detail.setBackgroundColor(Color.TRANSPARENT);//设置WebView背景透明
        WebSettings webSettings = wv_mts_close_account_agreement_detail.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Scripts stay off and caching is disabled, so the notice is always rendered fresh from
        // the HTML string without running any script.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // This is the only place the flag is set to true, so only the first page load after
        // initWebView can bring up the loading dialog.
        isLoadingStillNeed = true;
        wv_mts_close_account_agreement_detail.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //500ms后页面仍未加载完成时才显示loading
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> {
                            // Example: if the page finishes at 300 ms, onPageFinished has already
                            // cleared the flag and nothing shows. If it finishes at 800 ms, the
                            // dialog shows at 500 ms and is dismissed at 800 ms. Clearing the flag
                            // here keeps the dialog from being shown twice.
                            if (isLoadingStillNeed) {
                                isLoadingStillNeed = false;
                                if (!ActivityU.isActivityValid(activity)) {
                                    return;
                                }
                                activity.getLoadingDialog().show();
                            }
                        },
                        500L);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag disarms any pending 500 ms runnable. Dismiss is called even
                // when the dialog was never shown.
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                activity.getLoadingDialog().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The hit-test type separates taps on a link or image link from other navigations,
                // such as redirects. Returning true in every branch means the WebView never
                // navigates on its own.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int type = hitTestResult.getType();
                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (!ActivityU.isActivityValid(activity)) {
                            return true;
                        }
                        if (!url.contains("https://") && !url.contains("http://")) {
                            msgDialog = InterfaceImplHelper.getInstance().newMsgDialog(activity).show(getString(R.string.mts_announce_href_is_wrong));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        }
                        return true;
                    }
                }
                // Navigations that are not link taps are loaded in the same WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void setDeleteNoticeDetail() {
        // The notice HTML comes from ConfigsHelper. If it is null or empty, nothing is loaded, the
        // WebView stays blank, and the announce update time is not saved.
        String deleteNoticeDetail = ConfigsHelper.getInstance().getDeleteNotice();

        if (!StringU.isNullOrEmpty(deleteNoticeDetail)) {
            String htmlData = HtmlAdaptU.adapt(deleteNoticeDetail, null);
            // The MIME string carries the charset, so the encoding argument is passed as null.
            wv_mts_close_account_agreement_detail.loadData(htmlData, "text/html;charset=UTF-8", null);
            ConfigsHelper.getInstance().saveAnnounceUpdateTime(activity);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setViewsEvent() {
        // The scroll listener moves the seek bar, the seek bar moves the scroll view along with
        // its isFromUser flag, and the fast-scroll Y offset moves both.
        sv_mts_close_account_agreement.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_close_account_agreement, seek_mts_close_account_agreement);
            }
        });
        seek_mts_close_account_agreement.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_close_account_agreement,
                        seek_mts_close_account_agreement,
                        leftValue, isFromUser);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        fscv_mts_fast_scroll_for_content.setOnMoveCallback(new FastScrollControllerView.OnMoveCallback() {
            @Override
            public void offsetY(int y) {
                ScrollViewSeekBarFastScrollTool.fastToScrollSeekAndScrollView(y, sv_mts_close_account_agreement, seek_mts_close_account_agreement);
            }

            @Override
            public void offsetX(int x) {
            }
        });
        ll_mts__agree_clost_account_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, and the checkbox icon, button background and
                // clickability follow the new value. For example, a first tap gives the red
                // background with clicks enabled, and a second tap gives the gray background with
                // clicks disabled.
                isCheckAgreement = !isCheckAgreement;
                iv_mts_is_agree_close_account.setImageResource(isCheckAgreement ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
                if (isCheckAgreement) {
                    btn_mts_close_account_next_step.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
                    btn_mts_close_account_next_step.setClickable(true);
                } else {
                    btn_mts_close_account_next_step.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
                    btn_mts_close_account_next_step.setClickable(false);
                }
            }
        });
        btn_mts_close_account_cancel.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back(2);
            }
        });
        btn_mts_close_account_next_step.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // This repeats the agreement check in case the button receives a click while the
                // box is unticked.
                if (!isCheckAgreement) {
                    return;
                }
                //检查注销该账号的时间间隔
                timeCheck();

            }
        });
        tv_mts_to_user_close_account_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                showCloseAccountAgreement();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the bad-link dialog when the fragment stops so it does not stay over the next
        // screen.
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
    }


    @Override
    public BasePresenter initPresenter() {
        // A typed reference is kept so that timeCheck and sendDeleteVerifyMail can be called
        // directly; the base class receives the same instance.
        closeAccountAgreementP = new CloseAccountAgreementP();
        return closeAccountAgreementP;
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and the WebView destroyed before super.onDestroy. The field is then
        // nulled so a repeated call skips this block.
        if (wv_mts_close_account_agreement_detail != null) {
            wv_mts_close_account_agreement_detail.stopLoading();
            wv_mts_close_account_agreement_detail.destroy();
            wv_mts_close_account_agreement_detail = null;
        }
        super.onDestroy();
    }

    /**
     * 展示用户注销账号协议
     */
    private void showCloseAccountAgreement() {
        // The protocol link is opened in FullScreenWebViewAct only when it contains an http(s)
        // scheme, with the title and URL passed as extras and a fade transition. Any other value
        // shows the agreement-link error message instead.
        String agreementHref = ConfigsHelper.getInstance().getDeleteProtocol();
        String title = getString(R.string.mts_user_close_account_agreement);
        if (agreementHref.contains("https://") || agreementHref.contains("http://")) {
            if (!ActivityU.isActivityValid(getActivity())) {
                return;
            }
            //用webview显示注销账号协议的详细信息
            Intent intent = new Intent(getActivity(), FullScreenWebViewAct.class);
            intent.putExtra("key_title_name", title);
            intent.putExtra("key_webview_url", agreementHref);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.getMsgDialog().show(getString(R.string.mts_agreement_href_is_wrong));
        }
    }

    /**
     * 进行账号安全性验证
     */
    private void accountSecurityVerify() {
        // For a third-party account that is not bound, the loading dialog opened by timeCheck is
        // dismissed and the contact-email page is shown, without sending any mail.
        if (user.isThirdAndNotBind()) {
            if (!ActivityU.isActivityValid(activity)) {
                return;
            }
            activity.getLoadingDialog().dismiss();
            //去联系邮箱页面
            activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountContactEmailFrag.newInstance(activity), true);
            return;
        }
        //发送删除验证邮件
        closeAccountAgreementP.sendDeleteVerifyMail(user.getAccountName(), false);


    }

    /**
     * 检查注销该账号的时间间隔
     */
    private void timeCheck() {
        // The loading dialog shown here is dismissed only by a later callback, either
        // onTimeCheckFail or one of the mail-step results.
        if (ActivityU.isActivityValid(activity)) {
            activity.getLoadingDialog().show();
        }
        closeAccountAgreementP.timeCheck(user.getEmail(), user.getSunbornId());
    }

    /**
     * IAgreementView回调，用于注销账号提交申请
     */
    @Override
    public void onTimeCheckSuccess() {
        //进行账号安全性验证,发送验证邮件
        accountSecurityVerify();
    }

    /**
     * Both a business failure and a request error end here, and the only step taken is to dismiss
     * the loading dialog.
     */
    @Override
    public void onTimeCheckFail() {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.getLoadingDialog().dismiss();
    }

    /**
     * Only this path, reached after a mail send that passed image verification, opens the email
     * security verification page.
     */
    @Override
    public void onSendDeleteVerifyMailSuccess() {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.getLoadingDialog().dismiss();
        //去邮箱验证页面
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountEmailSecurityVerifyFrag.newInstance(activity), true);
    }

    @Override
    public void onSendDeleteVerifyMailFail() {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.getLoadingDialog().dismiss();
    }


}
