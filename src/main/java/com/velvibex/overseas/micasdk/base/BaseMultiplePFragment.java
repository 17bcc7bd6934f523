/*
 * Attaches each presenter from initPresenter's list to the page, in list order.
 */
package com.velvibex.overseas.micasdk.base;

import java.util.List;

/**
 * Page with several presenters.
 */
public abstract class BaseMultiplePFragment extends BaseFragment {

    public abstract List<BasePresenter> initPresenter();

    @Override
    void createPresenters() {
        List<BasePresenter> presenters = initPresenter();
        // A null list attaches nothing; null entries are skipped by attachPresenter.
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                attachPresenter(presenter);
            }
        }
    }
}
