/*
 * Declares the home screen's view and presenter pair. The presenter loads home data, the staff
 * menu and unread counts by type. The view receives data, counts, unread details, the menu,
 * messages and errors through its show methods. loadMenu's flag says whether loading feedback is
 * wanted.
 */
package com.jalsalia.mp.mvp;

import com.jalsalia.mp.data.bean.HomeDataBean;
import com.jalsalia.mp.data.bean.StaffMenuBean;
import com.jalsalia.mp.data.bean.UnreadMessageBean;

import java.util.List;

public interface HomeDataContract {
    interface HomeDataView extends BaseView<HomeDataPresenter> {
        void showMessage(String message);
        void showData(List<HomeDataBean.DataModel> dataModels);
        void showCount(String type, int count);
        void showUnread(UnreadMessageBean.Data data);
        void showHomeError(String error);
        void showMenu(StaffMenuBean staffMenu);
    }

    interface HomeDataPresenter extends Presenter {
        void loadHomeData();
        void loadMenu(boolean needLoading);
        void loadUnreadCount(String type);
    }
}
