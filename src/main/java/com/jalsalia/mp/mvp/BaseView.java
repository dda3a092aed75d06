/*
 * Views receive their presenter through attachPresenter, typed by contract.
 */
package com.jalsalia.mp.mvp;

public interface BaseView<T extends Presenter> {
    void attachPresenter(T presenter);
}
