package com.jalsalia.mp.view.widget.RefreshLayout.LoadingLayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 控制Header和Footer的状态及描述信息
 */
public interface ILoadingLayout {

    /**
     * 创建刷新区视图
     */
    View createHeader(Context context, ViewGroup parent);

    /**
     * 重置刷新时状态
     */
    void resetHeader();

    /**
     * 根据已下拉百分比更新状态视图
     * @param percent 已下拉百分比，1为可释放刷新
     */
    void pullHeader(float percent);

    /**
     * 创建加载区视图
     */
    View createFooter(Context context, ViewGroup parent);

    /**
     * 重置加载时状态
     */
    void resetFooter();

    /**
     * 根据已上拉百分比更新状态视图
     * @param percent 已上拉百分比，1为可释放加载
     */
    void pullFooter(float percent);

    /**
     * 显示刷新时状态视图
     */
    void refreshHeader();

    /**
     * 显示加载时状态视图
     */
    void loadFooter();
}
