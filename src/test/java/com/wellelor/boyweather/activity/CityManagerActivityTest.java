/*
 * Drives the city manager and add-city screens under Robolectric, against a city table that is
 * seeded before each test with a located row 0 (北京) and one added city whose list row reads 海淀.
 * The tests check the listed rows, and the result the manager returns on a tap or on the back key:
 * code 3 with city, position, result and new_city extras. They also check the add screen's result
 * code 2 and its search adapters. Delete mode must keep row 0, remove the checked rows from both
 * the list and the table, and broadcast the kept indexes. Building a fresh manager shows that
 * additions were written to the database.
 */
package com.wellelor.boyweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.StaleDataException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.utils.CityIdDBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityManagerActivityTest {
    private Application app;
    /**
     * Opened on the same application as the screens, so getCount here shows what the activities
     * wrote.
     */
    private CityIdDBUtil db;

    /**
     * Runs before each test, so every test starts from these two saved rows.
     */
    @Before
    public void savedCities() {
        app = RuntimeEnvironment.getApplication();
        db = new CityIdDBUtil(app);
        // row 0 as MainActivity stores the located city, then cities added from area.db
        db.insertLocation("北京", "101010100", "");
        db.insert("101010200", "");
    }

    /**
     * Builds each row's view through the adapter and reads its item_city text; a null adapter
     * yields an empty list instead of failing, and both screens use this helper.
     */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.item_city)).getText().toString());
        }
        return names;
    }

    private static ListView list(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.common_list_view);
    }

    @Test
    public void listsSavedCitiesAndTapReturnsTheCity() {
        CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        assertEquals(Arrays.asList("北京", "海淀"), rows(list(activity)));

        // Position 1 is the second row, 海淀.
        list(activity).performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        // 3 is the manager's result code; the add screen returns 2.
        assertEquals(3, shadow.getResultCode());
        assertEquals("海淀", shadow.getResultIntent().getStringExtra("city"));
        assertEquals(1, shadow.getResultIntent().getIntExtra("position", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addCityIsListedSavedOnceAndBackKeyReturnsIt() {
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        manager.findViewById(R.id.add).performClick();
        // The intent the manager started for a result is reused both to build the add screen and
        // to deliver that screen's result back.
        Intent addIntent = shadowOf(manager).getNextStartedActivityForResult().intent;

        // The same city is picked twice, so the later count of 3 shows that a duplicate is not
        // saved again.
        for (int pick = 0; pick < 2; pick++) {
            AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class, addIntent).setup().get();
            EditText edit = (EditText) add.findViewById(R.id.edit_city);
            edit.setText("广");
            assertEquals(Arrays.asList("广州"), rows(list(add)));
            // The first search's adapter is kept so the test can later prove that its cursor was
            // closed by a newer search.
            ListAdapter found = list(add).getAdapter();
            edit.setText("");
            // Empty text removes the adapter entirely rather than leaving one with zero rows.
            assertEquals(null, list(add).getAdapter());
            edit.setText("西");
            assertEquals(0, list(add).getAdapter().getCount());
            // Once a later search has replaced it, the old adapter's cursor is closed, so building
            // a row from it throws StaleDataException.
            try {
                found.getView(0, null, list(add));
                fail("the earlier search's cursor is still open");
            } catch (StaleDataException closed) {
            }
            edit.setText("广");
            list(add).performItemClick(null, 0, 0);
            assertEquals(2, shadowOf(add).getResultCode());
            assertEquals("广州", shadowOf(add).getResultIntent().getStringExtra("city"));
            // Hands the add screen's result code and intent to the manager as the answer to its
            // request.
            shadowOf(manager).receiveResult(addIntent, 2, shadowOf(add).getResultIntent());
        }
        // The table holds two seeded rows plus one 广州, even though 广州 was picked twice.
        assertEquals(3, db.getCount());
        assertEquals(Arrays.asList("北京", "海淀", "广州"), rows(list(manager)));

        // After an addition, back returns the newest city, its position 2, result true and
        // new_city holding 广州 once.
        manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(manager).getResultIntent();
        assertEquals(3, shadowOf(manager).getResultCode());
        assertEquals("广州", result.getStringExtra("city"));
        assertEquals(2, result.getIntExtra("position", -1));
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals(Arrays.asList("广州"), result.getStringArrayListExtra("new_city"));

        // A new manager reads its rows from the table, so 广州 must have been stored.
        CityManagerActivity again = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        assertEquals(Arrays.asList("北京", "海淀", "广州"), rows(list(again)));
    }

    @Test
    public void backKeyWithoutChangesReturnsLastPosition() {
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        // With nothing changed, back sends no city, the last row's index (1 in this two-row list),
        // result false and an empty new_city.
        manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(manager).getResultIntent();
        assertEquals(3, shadowOf(manager).getResultCode());
        assertFalse(result.hasExtra("city"));
        assertEquals(1, result.getIntExtra("position", -1));
        assertFalse(result.getBooleanExtra("result", true));
        assertTrue(result.getStringArrayListExtra("new_city").isEmpty());
    }

    @Test
    public void deleteModeKeepsRowZeroAndBroadcastsKeptIndexes() {
        // Gives four rows; the later assertions show that row 3 reads 上海 and that row 2 is the one
        // deleted.
        db.insert("101010300", "");
        db.insert("101020100", "");
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        // The delete button switches the list into check mode and shows delete_ok.
        manager.findViewById(R.id.delete).performClick();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.delete_ok).getVisibility());

        // Row 0 cannot be checked; the attempt only shows a toast.
        list(manager).performItemClick(null, 0, 0);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_textview);
        assertEquals("默认城市无法勾选", toast.getText().toString());
        list(manager).performItemClick(null, 2, 2);
        View row2 = list(manager).getAdapter().getView(2, null, list(manager));
        assertTrue(((android.widget.CheckBox) row2.findViewById(R.id.cb_delete)).isChecked());

        // Confirming removes the checked row 2 from the list and the table, and broadcasts the
        // original positions of the kept rows: 0, 1 and 3.
        manager.findViewById(R.id.delete_ok).performClick();
        assertEquals(Arrays.asList("北京", "海淀", "上海"), rows(list(manager)));
        assertEquals(3, db.getCount());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.wellelor.weather", broadcast.getAction());
        assertEquals(Arrays.asList(0, 1, 3), broadcast.getIntegerArrayListExtra("index"));

        // a second round in the same visit broadcasts only its own kept rows
        manager.findViewById(R.id.delete).performClick();
        // In the three-row list, position 2 is now 上海; the broadcast indexes refer to the current
        // list, so only 0 and 1 are sent.
        list(manager).performItemClick(null, 2, 2);
        manager.findViewById(R.id.delete_ok).performClick();
        assertEquals(Arrays.asList("北京", "海淀"), rows(list(manager)));
        assertEquals(2, db.getCount());
        sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Arrays.asList(0, 1), sent.get(sent.size() - 1).getIntegerArrayListExtra("index"));
    }

    @Test
    public void cityAddedThenDeletedIsNotReturned() {
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        manager.findViewById(R.id.add).performClick();
        Intent addIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        // Delivers a picked 广州 directly as the add screen's result, without building that screen;
        // it lands at position 2.
        shadowOf(manager).receiveResult(addIntent, 2, new Intent().putExtra("city", "广州"));
        manager.findViewById(R.id.delete).performClick();
        list(manager).performItemClick(null, 2, 2);
        manager.findViewById(R.id.delete_ok).performClick();

        // Deleting the city that was just added removes it from the returned result: there is no
        // city extra and new_city is empty.
        manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(manager).getResultIntent();
        assertFalse(result.hasExtra("city"));
        assertTrue(result.getStringArrayListExtra("new_city").isEmpty());
    }
}
