package com.velvibex.overseas.micasdk.base;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Presenter of one page. The page's fragment base creates it and attaches the page (its view),
 * the page's activity and the fragment before any view or handler of the page is set up.
 */
public abstract class BasePresenter<V extends IBaseView> {

    private WeakReference<BaseActivity> wrActivity;
    private Fragment fragment;
    private V view;

    void attach(V view, BaseActivity activity, Fragment fragment) {
        this.view = view;
        this.wrActivity = new WeakReference<>(activity);
        this.fragment = fragment;
    }

    public abstract void load();

    /**
     * Null once the activity has been collected.
     */
    public BaseActivity getActivity() {
        return wrActivity == null ? null : wrActivity.get();
    }

    public Fragment getFragment() {
        return fragment;
    }

    public V getView() {
        return view;
    }
}
