package com.velvibex.overseas.micasdk.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.custom.notify.LoadingDialog;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

/**
 * Activity of the SDK's pages: the page stack (fragBackTool) and the activity's message and
 * loading dialogs.
 */
public class BaseActivity extends FragmentActivity {

    public final FragBackTool fragBackTool = new FragBackTool();

    private MsgDialog msgDialog;
    private LoadingDialog loadingDialog;

    /**
     * One message dialog per activity; each call starts again from the short default duration.
     */
    public MsgDialog getMsgDialog() {
        if (msgDialog == null) {
            msgDialog = InterfaceImplHelper.getInstance().newMsgDialog(this);
        }
        return msgDialog.setDurationMillis(MsgDialog.DURATION_SHORT);
    }

    /**
     * One loading dialog per activity, so show() and a later dismiss() reach the same dialog.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = InterfaceImplHelper.getInstance().newLoadingDialog(this);
        }
        return loadingDialog;
    }

    /**
     * Leaves after the page's work is done (login, logout, binding...).
     */
    public void finishActNormal() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Leaves because the user closed the page. No event tells the game of this, so it only
     * finishes.
     */
    public void finishActByUser() {
        LogU.d("SDK page closed by the user: " + getLocalClassName());
        finishActNormal();
    }

    @Override
    public void onBackPressed() {
        fragBackTool.back();
    }

    @Override
    protected void onDestroy() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The page stack: each page is a fragment tagged with its canonical class name (the
     * newInstance methods find it again by that tag), held in the fragment back stack.
     */
    public class FragBackTool {

        public void show(int containerId, Fragment fragment, boolean addToBackStack) {
            FragmentManager fm = getSupportFragmentManager();
            // A page reused while it is already the shown one only had its content reset.
            if (fragment.isAdded() && fm.findFragmentById(containerId) == fragment) {
                return;
            }
            String tag = fragment.getClass().getCanonicalName();
            FragmentTransaction ft = fm.beginTransaction()
                    .replace(containerId, fragment, tag);
            if (addToBackStack) {
                ft.addToBackStack(tag);
            }
            ft.commitAllowingStateLoss();
        }

        public void back() {
            back(1);
        }

        /**
         * Goes back count pages; going back past the first page closes the activity.
         */
        public void back(int count) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() <= count) {
                finishActByUser();
                return;
            }
            for (int i = 0; i < count; i++) {
                fm.popBackStack();
            }
        }

        /**
         * Empties the page stack; keep is the page the caller shows next, and keeps its views.
         */
        public void clear(Fragment keep) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
                fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
