package com.jalsalia.mp.mvp;

/**
 * This marker has no methods. It only bounds the presenter type in BaseView.
 */
public interface Presenter {
}
