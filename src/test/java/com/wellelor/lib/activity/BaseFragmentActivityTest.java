/*
 * Checks that a BaseFragmentActivity subclass calling setContentView and setTitle gets the base
 * title bar showing its title, a hidden interior title area, and its own layout as the first child
 * of base_content.
 */
package com.wellelor.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.lib.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    /**
     * A minimal subclass; it is public static so Robolectric can create it.
     */
    public static class CitiesActivity extends BaseFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.common_listview);
            setTitle(R.string.app_name);
        }
    }

    @Test
    public void subclassGetsTitleBarAndContentArea() {
        CitiesActivity activity = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        ViewGroup top = (ViewGroup) activity.findViewById(ResourceIds.ViewIds.base_title_top);
        TextView title = (TextView) top.findViewById(ResourceIds.ViewIds.title_name);
        // The title shows the text of app_name.
        assertEquals("天气", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.ViewIds.base_title_interior).getVisibility());
        ViewGroup content = (ViewGroup) activity.findViewById(ResourceIds.ViewIds.base_content);
        // The same view object is placed into base_content, not a copy or a wrapper.
        assertSame(activity.findViewById(R.id.common_list_view), content.getChildAt(0));
    }
}
