package com.velvibex.cs.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * Builds the page in a fixed order: presenter, layout, views, their events, then the data.
 */
public abstract class BaseBindPActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BasePresenter presenter = initPresenter();
        if (presenter != null) {
            presenter.bindActivity(this);
        }
        initLayout();
        initViews();
        setViewsEvent();
        loadData();
    }

    public abstract BasePresenter initPresenter();

    /**
     * Calls setContentView.
     */
    public abstract void initLayout();

    public abstract void initViews();

    public abstract void setViewsEvent();

    public abstract void loadData();
}
