package com.jalsalia.mp.mvp;

/**
 * This marker has no methods. It only bounds the presenter type in View2.
 */
public interface Presenter {
}
