/*
 * Caches the three main-tab fragments in a static array. Each position gets one instance while the
 * class stays loaded, and later calls return that same instance.
 */
package com.jalsalia.mp.view.fragment;

import android.support.v4.app.Fragment;

/**
 * 主界面三个标签页的 Fragment, 每个位置只创建一次: 0 在线客服, 1 工作台, 2 个人中心
 */
public class FragmentFactory {

    private static final Fragment[] fragments = new Fragment[3];

    public static Fragment getFragment(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException here. Position 2 falls
        // through to the last branch.
        if (fragments[position] == null) {
            if (position == 0) {
                fragments[position] = new ServiceFragment();
            } else if (position == 1) {
                fragments[position] = new StaffFragment();
            } else {
                fragments[position] = new MineFragment();
            }
        }
        return fragments[position];
    }
}
