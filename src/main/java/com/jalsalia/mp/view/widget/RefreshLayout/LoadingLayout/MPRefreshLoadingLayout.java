/*
 * Pairs a text-only pull-to-refresh header, whose prompts come from string resources, with the
 * same arrow-and-spinner load-more footer as the default layout. createHeader and createFooter
 * must run first because they fill the view fields. resetFooter must run before loadFooter, since
 * only it caches the footer animation.
 */
package com.jalsalia.mp.view.widget.RefreshLayout.LoadingLayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mp.R;

/**
 * 控制Header和Footer的状态及描述信息
 */
public class MPRefreshLoadingLayout implements ILoadingLayout {

    /**
     * The header keeps only its state text; it has no arrow or progress image to update.
     */
    private View headerView;
    private TextView headerStateText;

    private View footerView;
    private TextView footerStateText;
    private ImageView footerProgress;
    private ImageView footerArrow;
    private AnimationDrawable footerAnimation;

    @Override
    public View createHeader(Context context, ViewGroup parent) {
        headerView = LayoutInflater.from(context).inflate(R.layout.staff_refresh_header, parent, false);
        headerStateText = headerView.findViewById(R.id.tv_header_refresh_state);
        return headerView;
    }

    @Override
    public void resetHeader() {
        headerStateText.setText(R.string.staff_pull_to_refresh);
    }

    @Override
    public void pullHeader(float percent) {
        // Uses >= 1, so overshooting the threshold, for example percent 1.3, still shows the
        // release prompt.
        headerStateText.setText(percent >= 1 ? R.string.staff_release_to_refresh : R.string.staff_pull_to_refresh);
    }

    @Override
    public View createFooter(Context context, ViewGroup parent) {
        // Reuses the default footer layout, so the same footer ids and the progress background
        // cast below must hold for it.
        footerView = LayoutInflater.from(context).inflate(R.layout.xrl_default_footer, parent, false);
        footerStateText = footerView.findViewById(R.id.tv_footer_state);
        footerProgress = footerView.findViewById(R.id.iv_footer_progress);
        footerArrow = footerView.findViewById(R.id.iv_footer_arrow);
        return footerView;
    }

    @Override
    public void resetFooter() {
        footerStateText.setText("上拉加载");
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setRotation(0);
        footerProgress.setVisibility(View.INVISIBLE);
        // Cached once from the progress image's background, which the cast requires to be an
        // AnimationDrawable.
        if (footerAnimation == null)
            footerAnimation = (AnimationDrawable) footerProgress.getBackground();
        footerAnimation.stop();
    }

    @Override
    public void pullFooter(float percent) {
        // Unlike pullHeader, this tests percent == 1 exactly, so a percent above 1 shows the pull
        // prompt.
        footerStateText.setText(percent == 1 ? "释放立即加载" : "上拉加载");
        footerArrow.setRotation(360 * percent);
    }

    @Override
    public void refreshHeader() {
        // Only the text changes here, because the header layout has no progress animation to
        // start.
        headerStateText.setText(R.string.staff_refreshing);
    }

    @Override
    public void loadFooter() {
        footerStateText.setText("正在加载...");
        footerArrow.setVisibility(View.INVISIBLE);
        footerProgress.setVisibility(View.VISIBLE);
        // footerAnimation stays null until resetFooter has run.
        footerAnimation.start();
    }
}
