/*
 * Provides the default pull-to-refresh header and load-more footer views, and switches each one's
 * text, arrow and progress image between idle, pulling and busy states. Each create method must
 * run before the other methods for its side, because it fills the view fields they use. Each reset
 * method must run before refreshHeader or loadFooter, since only the reset methods cache the
 * progress animation that those start.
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

public class DefaultLoadingLayout implements ILoadingLayout {

    private View headerView;
    private TextView headerStateText;
    private ImageView headerProgress;
    private ImageView headerArrow;
    /**
     * Cached from headerProgress's background on the first resetHeader call; it stays null until
     * then.
     */
    private AnimationDrawable headerAnimation;

    private View footerView;
    private TextView footerStateText;
    private ImageView footerProgress;
    private ImageView footerArrow;
    private AnimationDrawable footerAnimation;

    @Override
    public View createHeader(Context context, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the caller adds the
        // returned view.
        headerView = LayoutInflater.from(context).inflate(R.layout.xrl_default_header, parent, false);
        headerStateText = headerView.findViewById(R.id.tv_header_state);
        headerProgress = headerView.findViewById(R.id.iv_header_progress);
        headerArrow = headerView.findViewById(R.id.iv_header_arrow);
        return headerView;
    }

    @Override
    public void resetHeader() {
        headerStateText.setText("下拉刷新");
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setRotation(0);
        headerProgress.setVisibility(View.INVISIBLE);
        // The cast requires the progress image's background in the inflated layout to be an
        // AnimationDrawable; it is looked up once and then reused.
        if (headerAnimation == null)
            headerAnimation = (AnimationDrawable) headerProgress.getBackground();
        headerAnimation.stop();
    }

    @Override
    public void pullHeader(float percent) {
        // Exact equality: the release prompt shows only when percent is exactly 1, so 1.2 keeps
        // the pull prompt.
        headerStateText.setText(percent == 1 ? "释放立即刷新" : "下拉刷新");
        // One full turn across the pull range: percent 0.5 rotates the arrow 180 degrees, and
        // percent 1 turns it to 360, which looks the same as 0.
        headerArrow.setRotation(360 * percent);
    }

    @Override
    public View createFooter(Context context, ViewGroup parent) {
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
        if (footerAnimation == null)
            footerAnimation = (AnimationDrawable) footerProgress.getBackground();
        footerAnimation.stop();
    }

    @Override
    public void pullFooter(float percent) {
        footerStateText.setText(percent == 1 ? "释放立即加载" : "上拉加载");
        footerArrow.setRotation(360 * percent);
    }

    @Override
    public void refreshHeader() {
        headerStateText.setText("正在刷新...");
        headerArrow.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
        // headerAnimation is set only in resetHeader, so resetHeader must have run at least once
        // before this.
        headerAnimation.start();
    }

    @Override
    public void loadFooter() {
        footerStateText.setText("正在加载...");
        footerArrow.setVisibility(View.INVISIBLE);
        footerProgress.setVisibility(View.VISIBLE);
        footerAnimation.start();
    }
}
