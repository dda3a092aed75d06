package com.jalsalia.mp.presenter;

import com.jalsalia.mp.mvp.EmptyContract.EmptyPresenter;
import com.jalsalia.mp.mvp.EmptyContract.EmptyView;

/**
 * Empty MVP implementation of presenter
 *
 **/
public class ViewBinderPresenter implements EmptyPresenter {


    /**
     * Only binds itself to the view; it holds no other state and sends no requests.
     */
    public ViewBinderPresenter(EmptyView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    /** The target of MVP view relationship */
    private EmptyView view;


}
