/*
 * Pairs a view and presenter that declare no methods of their own.
 */
package com.jalsalia.mp.mvp;

public interface EmptyContract {
    interface EmptyView extends BaseView<EmptyPresenter> {
    }

    interface EmptyPresenter extends Presenter {
    }
}
