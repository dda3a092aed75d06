/*
 * Lets the user split to-do menu entries between a displayed grid and a hidden grid, reorder the
 * displayed ones by dragging, and store both orders in prefs on leaving. The two lists come from
 * the intent, each wrapped in a MenuEditAdapter. Tapping an item in either grid moves it to the
 * end of the other list and refreshes each grid's empty hint. Back and the toolbar up button both
 * call saveAndExit, which writes the comma-joined keys of each list and finishes.
 */
package com.jalsalia.mp.view.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.StaffMenuBean.Data.ToDoMenuInfo;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.menuedit.DragDividerDecoration;
import com.jalsalia.mp.view.menuedit.DragTouchCallback;
import com.jalsalia.mp.view.menuedit.MenuEditAdapter;

import java.util.ArrayList;
import java.util.List;

public class SortActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_todo)
    RecyclerView rvTodo;
    @BindView(R.id.rv_rest)
    RecyclerView rvRest;
    @BindView(R.id.tv_no_hidden_hint)
    TextView tvNoHiddenHint;
    @BindView(R.id.tv_no_display_hint)
    TextView tvNoDisplayHint;

    /**
     * Shared with displayAdapter; saveOrder reads it, so whatever order it holds when leaving is
     * what gets stored.
     */
    private List<ToDoMenuInfo> displayList;
    private List<ToDoMenuInfo> hiddenList;
    private MenuEditAdapter displayAdapter, hiddenAdapter;

    /**
     * Hides the title and shows an up arrow with the back icon; its clicks arrive in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar sa = getSupportActionBar();
        sa.setDisplayShowTitleEnabled(false);
        sa.setDisplayHomeAsUpEnabled(true);
        sa.setHomeAsUpIndicator(R.mipmap.back);
    }

    /**
     * The preference keys end with user id plus store id, so each user and store pair keeps its
     * own order. Displayed keys a, b, c are stored as "a,b,c"; an empty list stores an empty
     * string.
     */
    private void saveOrder() {
        String userKey = prefs.getString("login_user_id") + prefs.getString("login_store_id");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < displayList.size(); i++) {
            buffer.append(displayList.get(i).getToDoMenuKey());
            // No comma after the last key.
            if (i != displayList.size() - 1) buffer.append(",");
        }
        prefs.putString("todo_items" + userKey, buffer.toString());
        buffer = new StringBuffer();
        for (int i = 0; i < hiddenList.size(); i++) {
            buffer.append(hiddenList.get(i).getToDoMenuKey());
            if (i != hiddenList.size() - 1) buffer.append(",");
        }
        prefs.putString("rest_items" + userKey, buffer.toString());
    }

    private void saveAndExit() {
        saveOrder();
        setResult(0);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sort;
    }

    /**
     * Missing extras become empty lists, so both adapters always get a non-null list.
     */
    @Override
    protected void initViews() {
        initToolbar();
        Intent intent = getIntent();
        displayList = intent.getParcelableArrayListExtra("intent_display_list");
        hiddenList = intent.getParcelableArrayListExtra("intent_hidden_list");
        if (displayList == null) displayList = new ArrayList<>();
        if (hiddenList == null) hiddenList = new ArrayList<>();
        // The two adapters differ only in the second argument, 0 for the displayed list and 1 for
        // the hidden list.
        displayAdapter = new MenuEditAdapter(displayList, 0);
        hiddenAdapter = new MenuEditAdapter(hiddenList, 1);
        // An empty list hides its grid and shows its hint instead; both taps below repeat this
        // check after moving an item.
        if (displayList.size() <= 0) {
            rvTodo.setVisibility(View.GONE);
            tvNoDisplayHint.setVisibility(View.VISIBLE);
        } else {
            rvTodo.setVisibility(View.VISIBLE);
            tvNoDisplayHint.setVisibility(View.GONE);
        }
        if (hiddenList.size() <= 0) {
            rvRest.setVisibility(View.GONE);
            tvNoHiddenHint.setVisibility(View.VISIBLE);
        } else {
            rvRest.setVisibility(View.VISIBLE);
            tvNoHiddenHint.setVisibility(View.GONE);
        }

        // Tapping a displayed item moves it to the end of the hidden list; both adapters are
        // notified because both lists changed.
        displayAdapter.setListener(new MenuEditAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(ToDoMenuInfo menuInfo, int position) {
                displayList.remove(menuInfo);
                hiddenList.add(menuInfo);
                displayAdapter.notifyDataSetChanged();
                hiddenAdapter.notifyDataSetChanged();

                if (displayList.size() <= 0) {
                    rvTodo.setVisibility(View.GONE);
                    tvNoDisplayHint.setVisibility(View.VISIBLE);
                } else {
                    rvTodo.setVisibility(View.VISIBLE);
                    tvNoDisplayHint.setVisibility(View.GONE);
                }
                if (hiddenList.size() <= 0) {
                    rvRest.setVisibility(View.GONE);
                    tvNoHiddenHint.setVisibility(View.VISIBLE);
                } else {
                    rvRest.setVisibility(View.VISIBLE);
                    tvNoHiddenHint.setVisibility(View.GONE);
                }
            }
        });
        // Reverse of the display listener: the tapped hidden item is appended to the displayed
        // list.
        hiddenAdapter.setListener(new MenuEditAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(ToDoMenuInfo menuInfo, int position) {
                hiddenList.remove(menuInfo);
                displayList.add(menuInfo);
                hiddenAdapter.notifyDataSetChanged();
                displayAdapter.notifyDataSetChanged();


                if (displayList.size() <= 0) {
                    rvTodo.setVisibility(View.GONE);
                    tvNoDisplayHint.setVisibility(View.VISIBLE);
                } else {
                    rvTodo.setVisibility(View.VISIBLE);
                    tvNoDisplayHint.setVisibility(View.GONE);
                }
                if (hiddenList.size() <= 0) {
                    rvRest.setVisibility(View.GONE);
                    tvNoHiddenHint.setVisibility(View.VISIBLE);
                } else {
                    rvRest.setVisibility(View.VISIBLE);
                    tvNoHiddenHint.setVisibility(View.GONE);
                }
            }
        });
        // Drag support is attached only to the displayed grid, so only displayed items can be
        // reordered by dragging.
        ItemTouchHelper helper = new ItemTouchHelper(new DragTouchCallback(displayAdapter));
        helper.attachToRecyclerView(rvTodo);
        rvTodo.addItemDecoration(new DragDividerDecoration());
        rvRest.addItemDecoration(new DragDividerDecoration());
        // Three columns with vertical scrolling turned off for the grid itself.
        GridLayoutManager todoManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvTodo.setAdapter(displayAdapter);
        rvTodo.setLayoutManager(todoManager);
        GridLayoutManager restManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvRest.setAdapter(hiddenAdapter);
        rvRest.setLayoutManager(restManager);
    }

    /**
     * Back also saves both lists and sets result 0.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveAndExit();
    }

    /**
     * The toolbar up arrow saves and finishes, consuming the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveAndExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
