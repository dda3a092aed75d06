package com.jalsalia.mp.view.staff;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.bean.HomeDataBean;
import com.jalsalia.mp.data.bean.StaffMenuBean;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.util.CrashHandler;
import com.jalsalia.mp.util.DateFormatUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.SortActivity;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.widget.MPViewPagerIndicator;
import com.jalsalia.mp.view.widget.extra.MPPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StaffHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String title;
    /**
     * Applied to the header's badge view on each bind of row 0; it starts hidden until
     * setBadgeVisibility is called.
     */
    private int badgeVisibility = View.GONE;
    /**
     * The to-do settings click casts this to BaseActivity, so it must be one whenever the to-do
     * row can be shown.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; the to-do and function rows read its data on every bind, so rebinding a
     * row shows the bean's current state.
     */
    private StaffMenuBean staffMenu;
    /**
     * Passed unchanged to the store-data pager of row 2; setDataModels replaces it and rebinds
     * that row.
     */
    private List<HomeDataBean.DataModel> dataModels;
    private boolean singlePage;
    /**
     * Written during the row 1 bind: true when the to-do list needs a second grid row, meaning
     * more than three items in the three-column page grid.
     */
    private boolean largeTodoLayout = true;

    public StaffHomeAdapter(Context context, StaffMenuBean staffMenu) {
        this.context = context;
        this.staffMenu = staffMenu;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rebinds row 1, so the to-do panel re-reads the display and hidden lists from staffMenu.
     */
    public void refreshTodo() {
        notifyItemChanged(1);
    }

    public void setBadgeVisibility(int visibility) {
        this.badgeVisibility = visibility;
        notifyItemChanged(0);
    }

    /**
     * Only stored here; the row 0 bind copies it into the store name text.
     */
    public void setTitle(String title) {
        this.title = title;
        notifyItemChanged(0);
    }

    public void setDataModels(List<HomeDataBean.DataModel> models) {
        this.dataModels = models;
        notifyItemChanged(2);
    }

    @Override
    public int getItemCount() {
        // Fixed row count of header, to-do panel, store data and function grid; the positions used
        // in the setters and in onBindViewHolder depend on this order.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position maps to the view type of the same number; any other position would fall
        // back to type 0.
        int result = 0;

        if (position == 0) {
            result = 0;
        } else if (position == 1) {
            result = 1;
        } else if (position == 3) {
            result = 3;
        } else if (position == 2) {
            result = 2;
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 1) { // todo层
            View view = inflater.inflate(R.layout.staff_todo_layout, parent, false);
            viewHolder = new TodoViewHolder(view);
        } else if (viewType == 0) { // title层
            View view = inflater.inflate(R.layout.staff_title_layout, parent, false);
            viewHolder = new StoreViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.staff_func_layout, parent, false);
            viewHolder = new FuncViewHolder(view);
        } else if (viewType == 2) {
            // Type 2 reuses the to-do layout and holder; bindDataPager fills it with store data
            // instead of to-do items.
            View view = inflater.inflate(R.layout.staff_todo_layout, parent, false);
            viewHolder = new TodoViewHolder(view);
        }

        // Null for any type outside 0 to 3, which getItemViewType never returns.
        return viewHolder;
    }

    /**
     * Binds row 2: it hides the row unless the menu grants the trade-summary path, and otherwise
     * shows the store-data title, a timestamp and a pager over dataModels.
     */
    private void bindDataPager(RecyclerView.ViewHolder viewHolder) {
        TodoViewHolder todoViewHolder = (TodoViewHolder) viewHolder;
        if (!hasTradeSummaryPermission(staffMenu)) {
            ViewGroup.LayoutParams todoLayoutParams = todoViewHolder.todoLayout.getLayoutParams();
            // Zero height keeps the row in the list but makes it take no space, so the fixed row
            // positions stay valid.
            todoLayoutParams.height = 0;
            todoViewHolder.todoLayout.setLayoutParams(todoLayoutParams);
            return;
        }

        todoViewHolder.titleText.setText(R.string.staff_store_data);
        // The time is read from the clock at bind time in month-day hour:minute form, so it
        // changes whenever this row is rebound, for example after setDataModels.
        todoViewHolder.timeText.setText(String.format("%s%s", context.getString(R.string.staff_store_data_update_time), DateFormatUtils.formatCurrentTime("MM-dd HH:mm")));
        // INVISIBLE rather than GONE keeps the icon's space in the shared layout while hiding it;
        // no click listener is set on it for this row.
        todoViewHolder.settingIcon.setVisibility(View.INVISIBLE);

        int viewPagerHeight = (int) MPApplication.getInstance().getResources().getDimension(R.dimen.staff_todo_layout_viewpager_higher_height);
        int todoLayoutHeight = (int) MPApplication.getInstance().getResources().getDimension(R.dimen.staff_todo_layout_higher_height);


        ConstraintLayout todoLayout = todoViewHolder.todoLayout;
        RelativeLayout viewPagerLayout = todoViewHolder.pagerLayout;
        ViewPager viewPager = todoViewHolder.pager;
        MPViewPagerIndicator indicator = todoViewHolder.indicator;
        ViewGroup.LayoutParams viewPagerLayoutParams = viewPagerLayout.getLayoutParams();
        ViewGroup.LayoutParams todoLayoutParams = todoLayout.getLayoutParams();
        // When shown, row 2 uses the higher heights, unlike the to-do row, which picks them by
        // item count.
        todoLayoutParams.height = todoLayoutHeight;
        viewPagerLayoutParams.height = viewPagerHeight;
        todoLayout.setLayoutParams(todoLayoutParams);
        viewPagerLayout.setLayoutParams(viewPagerLayoutParams);
        // The indicator stays hidden here even though it is still attached to the pager below.
        indicator.setVisibility(View.GONE);

        viewPager.setAdapter(new StaffTodoPagerAdapter(context, dataModels));
        indicator.setupWithViewPager(viewPager);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 1) {

            final TodoViewHolder todoViewHolder = (TodoViewHolder) holder;

            // A hidden to-do menu collapses the row to zero height; both branches below set the
            // heights again, so a later bind can restore it.
            if (!staffMenu.getData().isShowTodoMenu()) {
                ViewGroup.LayoutParams todoLayoutParams = todoViewHolder.todoLayout.getLayoutParams();
                todoLayoutParams.height = 0;
                todoViewHolder.todoLayout.setLayoutParams(todoLayoutParams);
                return;
            }

            final ArrayList<StaffMenuBean.Data.ToDoMenuInfo> displayList = staffMenu.getData().getDisplayTodoMenu();
            final ArrayList<StaffMenuBean.Data.ToDoMenuInfo> hiddenList = staffMenu.getData().getHiddenTodoMenu();
            todoViewHolder.titleText.setText(R.string.staff_todo_things);
            // The click hands the lists captured at this bind to SortActivity, started for a
            // result through the adapter's context as a BaseActivity.
            todoViewHolder.settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.intentFor((BaseActivity) context).putListExtra("intent_display_list", displayList)
                            .putListExtra("intent_hidden_list", hiddenList).setTargetClass(SortActivity.class).startForResult(0);
                }
            });

            boolean hasTodoItem = false;

            // A null or empty display list counts as no items and shows the hint instead of the
            // pager.
            if (displayList != null && displayList.size() > 0) {
                hasTodoItem = true;
            }

            int viewPagerHigherHeight = (int) MPApplication.getInstance().getResources().getDimension(R.dimen.staff_todo_layout_viewpager_higher_height);
            int viewPagerLowerHeight = (int) MPApplication.getInstance().getResources().getDimension(R.dimen.staff_todo_layout_viewpager_lower_height);
            int todoLayoutHigherHeight = (int) MPApplication.getInstance().getResources().getDimension(R.dimen.staff_todo_layout_higher_height);
            int todoLayoutLowerHeight = (int) MPApplication.getInstance().getResources().getDimension(R.dimen.staff_todo_layout_lower_height);

            ViewPager viewPager = todoViewHolder.pager;
            RelativeLayout viewPagerLayout = todoViewHolder.pagerLayout;
            ConstraintLayout todoLayout = todoViewHolder.todoLayout;
            MPViewPagerIndicator indicator = todoViewHolder.indicator;
            ViewGroup.LayoutParams viewPagerLayoutParams = viewPagerLayout.getLayoutParams();
            ViewGroup.LayoutParams todoLayoutParams = todoLayout.getLayoutParams();

            if (!hasTodoItem) {
                todoViewHolder.noTodoHint.setVisibility(View.VISIBLE);
                todoViewHolder.pager.setVisibility(View.GONE);
                todoViewHolder.indicator.setVisibility(View.GONE);
                // The empty state uses the lower heights, the same as one to three items.
                viewPagerLayoutParams.height = viewPagerLowerHeight;
                todoLayoutParams.height = todoLayoutLowerHeight;
                todoViewHolder.pagerLayout.setLayoutParams(viewPagerLayoutParams);
                todoViewHolder.todoLayout.setLayoutParams(todoLayoutParams);

            } else {
                todoViewHolder.noTodoHint.setVisibility(View.GONE);
                todoViewHolder.pager.setVisibility(View.VISIBLE);
                // More than three items need a second row on the three-column page grid, so the
                // taller sizes are chosen; for example, 4 items take 2 rows.
                largeTodoLayout = displayList.size() > 3;
                // Six or fewer items fit on one page. The indicator is shown only for more, e.g. 7
                // items give two pages (6 + 1).
                singlePage = displayList.size() <= 6;

                if (largeTodoLayout) {
                    todoLayoutParams.height = todoLayoutHigherHeight;
                    viewPagerLayoutParams.height = viewPagerHigherHeight;
                } else {
                    todoLayoutParams.height = todoLayoutLowerHeight;
                    viewPagerLayoutParams.height = viewPagerLowerHeight;
                }

                int indicatorVisibility = singlePage ? View.GONE : View.VISIBLE;

                indicator.setVisibility(indicatorVisibility);
                // A new pager adapter is built on each bind from the current display list; the
                // page-change listener added in the holder's constructor keeps the indicator in
                // step.
                TodoPagerAdapter todoPagerAdapter = new TodoPagerAdapter(context, displayList);
                todoLayout.setLayoutParams(todoLayoutParams);
                viewPagerLayout.setLayoutParams(viewPagerLayoutParams);
                viewPager.setAdapter(todoPagerAdapter);
                indicator.setupWithViewPager(todoViewHolder.pager);
            }
        } else if (position == 3) {
            // The function row gets a fresh grid adapter over the menu info on every bind.
            List<StaffMenuBean.Data.MenuInfo> menuInfos = staffMenu.getData().getMenuInfo();
            FuncViewHolder funcViewHolder = (FuncViewHolder) holder;
            FuncAdapter funcAdapter = new FuncAdapter(menuInfos);
            funcViewHolder.funcGrid.setAdapter(funcAdapter);
            funcViewHolder.titleText.setText(R.string.staff_store_management);
        } else if (position == 0) {
            StoreViewHolder storeViewHolder = (StoreViewHolder) holder;
            storeViewHolder.storeNameText.setText(title);
            storeViewHolder.badgeView.setVisibility(badgeVisibility);
            storeViewHolder.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseActivity.topActivity(), CommonWebActivity.class);
                    intent.putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + "/message");
                    BaseActivity.topActivity().startActivity(intent);
                }
            });
        } else if (position == 2) {
            bindDataPager(holder);
        }

    }

    /**
     * Returns true only when the menu's permissionApp string parses as a JSON array with an
     * element equal to "/tradeSummary"; a null bean, null data or an empty string gives false.
     */
    public static boolean hasTradeSummaryPermission(StaffMenuBean staffMenu) {
        if (staffMenu == null || staffMenu.getData() == null) {

            return false;
        }
        // permissionApp is a JSON array of the permitted paths
        String permissionApp = staffMenu.getData().getPermissionApp();
        if (StringUtils.isEmpty(permissionApp)) {
            return false;
        } else {
            ArrayList<String> permissionList = new ArrayList<>();
            // On a parse error the exception is reported and the check runs on whatever was
            // collected before it; if the string is not an array at all, the list is empty and the
            // result is false.
            try {
                JSONArray jsonArray = new JSONArray(permissionApp);
                for (int i = 0; i < jsonArray.length(); i++) {
                    permissionList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                CrashHandler.getInstance().reportException(e);
                e.printStackTrace();
            }

            return permissionList.contains("/tradeSummary");
        }
    }

    /**
     * Holder for the header row: store name text, message button and badge view.
     */
    class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView storeNameText;
        View messageButton;
        View badgeView;

        public StoreViewHolder(View itemView) {
            super(itemView);
            storeNameText = itemView.findViewById(R.id.tv_store_name);
            messageButton = itemView.findViewById(R.id.msg);
            badgeView = itemView.findViewById(R.id.badge_view);
        }
    }

    class TodoViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView settingIcon;
        ViewPager pager;
        MPViewPagerIndicator indicator;
        RelativeLayout pagerLayout;
        TextView noTodoHint;
        ConstraintLayout todoLayout;
        TextView timeText;

        public TodoViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            noTodoHint = itemView.findViewById(R.id.tv_no_todo_hint);
            settingIcon = itemView.findViewById(R.id.iv_setting);
            pager = itemView.findViewById(R.id.view_pager);
            pagerLayout = itemView.findViewById(R.id.view_pager_layout);
            indicator = itemView.findViewById(R.id.indicator);
            todoLayout = itemView.findViewById(R.id.cl_todo_layout);
            timeText = itemView.findViewById(R.id.tv_time);

            // Registered once per holder, so rebinding with a new pager adapter does not stack
            // listeners; it moves the indicator's selection to the selected page.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicator.setSelectedPosition(position);
                }
            });
            pager.setPageTransformer(false, new MPPageTransformer());
        }
    }

    class FuncViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RecyclerView funcGrid;

        public FuncViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            funcGrid = itemView.findViewById(R.id.func_grid);
            // Four columns with vertical scrolling turned off, so vertical scroll gestures are
            // left to the outer list.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            funcGrid.setLayoutManager(layoutManager);
        }
    }
}
