package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsalia.mp.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {

    @Test
    public void mainOpensOnTheWorkbenchWithTheStoreMenus() {
        Intent intent = TestApp.next(TestApp.login("shop"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView home = main.findViewById(R.id.rv_staff);
        TestApp.waitFor(() -> home.getAdapter() != null);
        TestApp.pause(500);
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 1080, 4000);
        TextView title = home.findViewById(R.id.tv_store_name);
        assertEquals("城南旗舰店", title.getText().toString());
        assertTrue(main.findViewById(R.id.tv_staff).isSelected());
    }
}
