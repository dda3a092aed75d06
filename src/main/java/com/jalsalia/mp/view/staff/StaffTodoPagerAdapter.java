/*
 * Splits the to-do figures into pages of at most six and shows each page as a three-column grid
 * that does not scroll. The pages are worked out once in the constructor as sublists of the given
 * list, and instantiateItem only looks up the slice for a position.
 */
package com.jalsalia.mp.view.staff;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.HomeDataBean;

import java.util.List;

public class StaffTodoPagerAdapter extends PagerAdapter {

    private List<HomeDataBean.DataModel> models;

    private Context context;

    private SparseArray<List<HomeDataBean.DataModel>> pages;

    public StaffTodoPagerAdapter(Context context, List<HomeDataBean.DataModel> models) {
        this.context = context;
        this.models = models;
        // For 14 items, getPageCount gives 3 pages: [0,6), [6,12) and [12,14). With exactly 12
        // items there are 2 pages, and the last one is [6,12).
        int pageCount = getPageCount();
        pages = new SparseArray<>();
        // six items per page, the last page takes the rest
        for (int i = 0; i < pageCount; i++) {
            if (i == pageCount - 1) {
                // The last page must stop at size() because (i + 1) * 6 would run past the end of
                // a short final page.
                pages.put(i, this.models.subList(i * 6, this.models.size()));
                break;
            }
            // subList gives a view onto models, not a copy, so every page reads from the original
            // list.
            pages.put(i, this.models.subList(i * 6, (i + 1) * 6));
        }
    }


    private int getPageCount() {
        if (models == null) {
            return 0;
        }
        int size = models.size();
        // Rounds up: size/6 full pages, plus one more if anything is left over. A null or empty
        // list gives 0 pages, so the loop above never runs.
        return size / 6 + ((size % 6) > 0 ? 1 : 0);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView todoList = (RecyclerView) LayoutInflater.from(container.getContext()).inflate(R.layout.staff_todo_page_item,
                null);
        // Three columns over at most six items give no more than two rows per page. Vertical
        // scrolling is off so that the grid does not fight the pager.
        todoList.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        List<HomeDataBean.DataModel> items = pages.get(position);
        TodoAdapter adapter = new TodoAdapter(items);
        todoList.setAdapter(adapter);
        container.addView(todoList);
        // The returned view is the page key, which is why isViewFromObject compares by identity
        // and destroyItem can cast the object back to a View.
        return todoList;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
