/*
 * Shows a full-screen, swipeable gallery of the pictures passed in the launch intent, starting at
 * a given index. initViews reads the list and the start index from the extras and sets an inner
 * PagerAdapter. The adapter builds one zoomable PhotoView per page and loads the picture's path
 * into it through ImageLoader with shared options.
 */
package com.jalsalia.mp.view.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.zip.image.ImageLoader;
import com.jalsalia.mp.zip.image.ImageOptions;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.widget.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PreviewPicActivity extends BaseActivity {
    @BindView(R.id.view_pager_preview)
    HackyViewPager view_pager_preview;
    /**
     * The default image options rebuilt with load mode 1; every page shares this one object.
     */
    private ImageOptions imageOptions = ImageOptions.toBuilder(ImageLoader.defaultOptions).setLoadMode(1).build();
    private ArrayList<PictureItem> list;
    private int startIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_pic;
    }

    @Override
    protected void initViews() {
        // The list extra must be present, because the adapter calls size and get on it.
        this.list = getIntent().getParcelableArrayListExtra("previewlistkey");
        this.startIndex = getIntent().getIntExtra("previewindexkey", 0);
        view_pager_preview.setAdapter(new PictureAdapter());
        view_pager_preview.setCurrentItem(this.startIndex);
    }

    @Override
    protected void preInit() {
        // Removes the title bar and sets the window to full screen for the preview.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    class PictureAdapter extends PagerAdapter {

        /**
         * Each page is a new PhotoView that fills the container. It is added here and removed in
         * destroyItem, and the view itself is the page object that isViewFromObject compares by
         * identity.
         */
        public View createPageView(ViewGroup container, int position) {
            PhotoView view = new PhotoView(container.getContext());
            ImageLoader.loadUrlWithOptions(list.get(position).getPath(), view, imageOptions);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
