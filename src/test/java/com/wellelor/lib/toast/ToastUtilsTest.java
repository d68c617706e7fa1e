/*
 * Checks ToastUtils.show2 through Robolectric's ShadowToast. The text lands in custom_textview
 * with the image view hidden, and nothing is shown for a null context or while the static enabled
 * flag is false.
 */
package com.wellelor.lib.toast;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellelor.lib.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    /**
     * enabled is static and outlives a test, so it is restored after each one.
     */
    @After
    public void enable() {
        ToastUtils.enabled = true;
    }

    @Test
    public void showsTheTextInTheCustomToast() {
        ToastUtils.show2(RuntimeEnvironment.getApplication(), "默认城市无法勾选");
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("默认城市无法勾选",
                ((TextView) view.findViewById(ResourceIds.ViewIds.custom_textview)).getText().toString());
        assertEquals(View.GONE, view.findViewById(ResourceIds.ViewIds.custom_iamgeview).getVisibility());
    }

    @Test
    public void showsNothingWhenDisabledOrWithoutContext() {
        ToastUtils.show2((Context) null, "a");
        ToastUtils.enabled = false;
        ToastUtils.show2(RuntimeEnvironment.getApplication(), "b");
        // Neither call shows a toast, so the count stays 0.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
