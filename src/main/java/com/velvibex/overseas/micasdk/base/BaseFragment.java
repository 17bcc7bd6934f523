package com.velvibex.overseas.micasdk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Common base of the pages. The view is built once from layoutRId() and kept in rootView, so a
 * page instance found again by its tag (see the newInstance methods) shows its views as they were;
 * on the first build the presenters come first, then initViews, setViewsEvent and loadData.
 */
public abstract class BaseFragment extends Fragment implements IBaseView {

    protected View rootView;
    protected BaseActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutRId(), container, false);
            onCreateView(inflater, container, savedInstanceState, rootView);
            createPresenters();
            initViews();
            setViewsEvent();
            loadData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Runs once, right after the layout is inflated and before the presenters and views are set
     * up.
     */
    protected void onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState, View rootView) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void attachPresenter(BasePresenter presenter) {
        if (presenter != null) {
            presenter.attach(this, activity, this);
        }
    }

    abstract void createPresenters();

    protected abstract int layoutRId();

    protected abstract void initViews();

    protected abstract void setViewsEvent();

    protected abstract void loadData();
}
