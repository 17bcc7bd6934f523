/*
 * Hosts the SDK's account, announcement and review pages in one activity. startShow stores a
 * FragPageEnum in the intent, and onCreate or onNewIntent reads it back and shows the matching
 * fragment in SDKConfig.CONTAINER_ID through fragBackTool. LOGIN_PRE is the one page handed to
 * LoginPreFrag.clearOtherFragThenShow instead of being built by pageFrag. An unknown page finishes
 * the activity only when it is first created; on a new intent it only logs, and the current page
 * stays.
 */
package com.velvibex.overseas.micasdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.ui.appreview.AppReviewFrag;
import com.velvibex.overseas.micasdk.ui.login.AnnounceFrag;
import com.velvibex.overseas.micasdk.ui.login.AutoLoginFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginGuestFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginPreFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangeFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType;
import com.velvibex.overseas.micasdk.ui.usercenter.UserCenterFrag;

/**
 * The activity all account pages run in. startShow opens it with a page, or shows the page in it
 * when it is already on top.
 */
public class FoundationActivity extends BaseActivity {

    /**
     * The intent extra that carries the FragPageEnum; enums are Serializable, so showPage reads it
     * back with getSerializableExtra.
     */
    public static final String KEY_FRAG_PAGE = "key_frag_page";

    /**
     * Dimmed backdrop that the login pages set behind themselves.
     */
    private static final int BACKGROUND_COLOR = 0x99000000;

    public static void startShow(Activity activity, FragPageEnum page) {
        Intent intent = new Intent(activity, FoundationActivity.class);
        intent.putExtra(KEY_FRAG_PAGE, page);
        // With SINGLE_TOP, a second startShow while this activity is on top reuses it and arrives
        // through onNewIntent, so the new page is added to the existing stack rather than to a
        // fresh activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Must come right after startActivity to replace that transition's animation with a fade.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the SDKConfig.CONTAINER_ID view, because showPage,
        // onActivityResult and setBackground all look it up.
        setContentView(R.layout.mts_frame_foundation_act);
        // After a re-creation the fragment manager brings the pages back itself.
        if (savedInstanceState == null && !showPage(getIntent())) {
            // Without this, an intent with a missing or unknown page would leave an empty activity
            // on screen.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means getIntent now returns the latest page request instead
        // of the one that created the activity.
        setIntent(intent);
        // The result is ignored here, so an unknown page keeps whatever page is showing instead of
        // closing the activity.
        showPage(intent);
    }

    // Sign-in results started on this activity (Google's 201) go on to the page shown.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment currently in the container gets the result; pages further back in the
        // stack never see it.
        Fragment page = getSupportFragmentManager().findFragmentById(SDKConfig.CONTAINER_ID);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setBackground() {
        // Calling this before setContentView fails, because findViewById would return null.
        findViewById(SDKConfig.CONTAINER_ID).setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     * @return false when the intent names no page that exists
     */
    private boolean showPage(Intent intent) {
        // This is null when the extra is missing, and pageFrag turns null into no page.
        FragPageEnum page = (FragPageEnum) intent.getSerializableExtra(KEY_FRAG_PAGE);
        if (page == FragPageEnum.LOGIN_PRE) {
            // LOGIN_PRE has no case in pageFrag, so it has to be handled before the lookup.
            LoginPreFrag.clearOtherFragThenShow(this);
            return true;
        }
        Fragment frag = pageFrag(page);
        if (frag == null) {
            LogU.e("FoundationActivity: no page for " + page);
            return false;
        }
        fragBackTool.show(SDKConfig.CONTAINER_ID, frag, true);
        return true;
    }

    private Fragment pageFrag(FragPageEnum page) {
        // A switch on a null enum throws NullPointerException, so null has to be caught first.
        if (page == null) {
            return null;
        }
        switch (page) {
            case LOGIN_SUNBORN:
                return LoginFrag.newInstance(this);
            case USER_CENTER:
                return UserCenterFrag.newInstance(this);
            // Register, password and binding pages
            case REGISTER:
                return UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER);
            case FORGET_PSW:
                return UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_FORGET_PSW);
            case CHANGE_PSW:
                return UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_CHANGE_PSW);
            case GUEST_BIND_A_NEW_ACCOUNT:
                return UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW);
            case GUEST_BIND_A_EXIST_ACCOUNT:
                return UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST);
            case THIRD_BIND:
                return UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND);
            // The announcement, auto-login and guest login pages
            case ANNOUNCE:
                return AnnounceFrag.newInstance(this);
            case AUTO_LOGIN:
                return AutoLoginFrag.newInstance(this);
            case LOGIN_GUEST:
                return LoginGuestFrag.newInstance(this);
            // The app review prompt
            case APP_REVIEW:
                return AppReviewFrag.newInstance(this);
            // LOGIN_PRE ends up here if it ever reaches this switch, because showPage handles it
            // earlier.
            default:
                return null;
        }
    }
}
