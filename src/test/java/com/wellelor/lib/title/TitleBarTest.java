/*
 * Tests TitleBar built on a plain Activity. setTitle keeps the last non-empty text, and setMenus
 * adds one child to title_bar per MenuBean, in order, and hides title_refresh. The click and
 * long-click listeners receive the item's index as the id. On an xhdpi screen the bar and its
 * items share one height.
 */
package com.wellelor.lib.title;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.lib.ResourceIds;
import com.wellelor.lib.beans.MenuBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void titleIgnoresEmptyText() {
        TitleBar bar = new TitleBar(Robolectric.buildActivity(Activity.class).setup().get());
        TextView title = (TextView) bar.getView().findViewById(ResourceIds.ViewIds.title_name);
        bar.setTitle("北京市.海淀区");
        // Empty and null titles are ignored, so the earlier text stays.
        bar.setTitle("");
        bar.setTitle(null);
        assertEquals("北京市.海淀区", title.getText().toString());
    }

    @Test
    public void menusAreNumberedInOrderAndReachTheirListeners() {
        TitleBar bar = new TitleBar(Robolectric.buildActivity(Activity.class).setup().get());
        final List<String> calls = new ArrayList<String>();
        MenuBean first = new MenuBean();
        first.setIcon(R.drawable.icon_refresh);
        MenuBean second = new MenuBean();
        // The id set here is not what the listeners get; they receive the position, so this item
        // reports 1.
        second.setId(7);
        bar.setMenus(first, second);
        bar.setOnMenuClickListener(new TitleBar.OnMenuClickListener() {
            @Override
            public void onMenuItemClick(View v, int id) {
                calls.add("click " + id);
            }
        });
        bar.setOnMenuLongClickListener(new TitleBar.OnMenuLongClickListener() {
            @Override
            public void onMenuItemLongClick(View v, int id) {
                calls.add("long " + id);
            }
        });
        View refresh = bar.getView().findViewById(ResourceIds.ViewIds.title_refresh);
        assertEquals(View.GONE, refresh.getVisibility());

        ViewGroup menus = (ViewGroup) bar.getView().findViewById(ResourceIds.ViewIds.title_bar);
        assertEquals(2, menus.getChildCount());
        // The first item has an icon, so its bar_icon is shown.
        assertEquals(View.VISIBLE, menus.getChildAt(0).findViewById(ResourceIds.ViewIds.bar_icon).getVisibility());
        menus.getChildAt(1).performClick();
        menus.getChildAt(0).performClick();
        menus.getChildAt(1).performLongClick();
        // Calls arrive in the order the items were touched, each with its own position.
        assertEquals(Arrays.asList("click 1", "click 0", "long 1"), calls);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void menuItemsAreAsHighAsTheBarOnADenseScreen() {
        TitleBar bar = new TitleBar(Robolectric.buildActivity(Activity.class).setup().get());
        bar.setMenus(new MenuBean());
        ViewGroup menus = (ViewGroup) bar.getView().findViewById(ResourceIds.ViewIds.title_bar);
        // 96 px is 48 dp at xhdpi's density of 2.0.
        assertEquals(96, bar.getView().getLayoutParams().height);
        assertEquals(96, menus.getChildAt(0).getLayoutParams().height);
    }
}
