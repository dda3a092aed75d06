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
import com.jalsalia.mp.data.bean.StaffMenuBean;

import java.util.List;

public class TodoPagerAdapter extends PagerAdapter {
    private Context context;
    private SparseArray<List<StaffMenuBean.Data.ToDoMenuInfo>> pages;
    private List<StaffMenuBean.Data.ToDoMenuInfo> pageItems;

    public TodoPagerAdapter(Context context, List<StaffMenuBean.Data.ToDoMenuInfo> items) {
        this.context = context;
        pageItems = items;
        int pageCount = getPageCount();
        pages = new SparseArray<>();

        // split the items into pages of six, the last page takes the rest
        for (int i = 0; i < pageCount; i++) {
            if (i == pageCount - 1) {
                // The last page runs to the end of the list; for example, 7 items give pages [0,6)
                // and [6,7). The subList views stay backed by the passed list.
                pages.put(i, items.subList(i * 6, items.size()));
                break;
            }
            pages.put(i, items.subList(i *6, (i + 1) * 6));
        }
    }

    /**
     * Ceiling of size over six: 12 items give 2 pages and 13 give 3; a null list gives 0, so no
     * pages are sliced.
     */
    private int getPageCount() {
        if (pageItems == null) {
            return 0;
        }

        int size = pageItems.size();

        int count = size / 6;

        if (size % 6 > 0) {
            count++;
        }

        return count;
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
        RecyclerView recyclerView = (RecyclerView)LayoutInflater.from(container.getContext()).inflate(R.layout.staff_todo_page_item,null );
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // Looks up the slice built in the constructor for this position.
        List<StaffMenuBean.Data.ToDoMenuInfo> items = pages.get(position);

        TodoItemAdapter adapter = new TodoItemAdapter(items);

        recyclerView.setAdapter(adapter);

        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
