/*
 * Page whose presenter comes from one initPresenter call; null attaches nothing.
 */
package com.velvibex.overseas.micasdk.base;

/**
 * Page with a single presenter.
 */
public abstract class BaseBindPFragment extends BaseFragment {

    public abstract BasePresenter initPresenter();

    @Override
    void createPresenters() {
        attachPresenter(initPresenter());
    }
}
