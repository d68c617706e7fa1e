/*
 * Manages the saved city list: it loads names from the weather table in city.db, adds cities
 * picked in AddCityActivity and removes cities marked in a checkbox delete mode. The cities list,
 * the checkedStates flags read by the same index and the deleteMode switch are shared by the
 * adapter, the click handlers and deleteSelectedCities. Deletions go to CityIdDBUtil and are
 * announced by a "com.wellelor.weather" broadcast listing kept indexes. Leaving by the back key or
 * by tapping a row sets result code 3 with a city, a position, a changed flag and the newly added
 * cities.
 */
package com.wellelor.boyweather.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.database.CityWeatherDbHelper;
import com.wellelor.boyweather.utils.CityIdDBUtil;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.toast.ToastUtils;

import java.util.ArrayList;

public class CityManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private Button addButton;
	private Button deleteButton;
	private Button deleteOkButton;
	private CityManagerAdapter adapter;
	private CityIdDBUtil dbUtil;
	/**
	 * getView, onItemClick and deleteSelectedCities read checkedStates.get(i) as the delete mark
	 * for cities.get(i).
	 */
	private ArrayList<String> cities = new ArrayList<String>();
	/**
	 * Only cities added and not deleted during this visit go here; they are returned as "new_city".
	 */
	private ArrayList<String> newCities = new ArrayList<String>();
	private ArrayList<Integer> keptIndexes = new ArrayList<Integer>();
	private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
	/**
	 * Holds the last city returned from AddCityActivity; it is sent back as "city" on the back key
	 * and cleared if that city is deleted.
	 */
	private String selectedCity = null;
	private boolean deleteMode = false;
	/**
	 * Set to true only when a new city is added; deletions leave it unchanged.
	 */
	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_manager);
		initViews();
		bindViews();

		// Must come after bindViews, because loadCities calls notifyDataSetChanged on the adapter
		// that bindViews creates.
		loadCities();
	}

	private void initViews() {
		// 初始化标题
		enableBackButton();
		setTitle("城市管理");

	}

	private void loadCities() {
		CityWeatherDbHelper dbHelper = new CityWeatherDbHelper(getBaseContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// 查询所有数据
		Cursor cursor = db.rawQuery("select * from weather ", new String[] {});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			cities.add(cursor.getString(cursor.getColumnIndex("name")));
			cursor.moveToNext();
		}
		// One false flag per loaded city lines checkedStates up with cities.
		for (int i = 0; i < cities.size(); i++) {
			checkedStates.add(false);
		}
		adapter.notifyDataSetChanged();
		cursor.close();
		// The cursor is closed first, then the helper closes the database it opened.
		dbHelper.close();
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.common_list_view);
		addButton = (Button) findViewById(R.id.add);
		deleteButton = (Button) findViewById(R.id.delete);
		deleteOkButton = (Button) findViewById(R.id.delete_ok);
		deleteOkButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		adapter = new CityManagerAdapter(getBaseContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Closed in onDestroy.
		dbUtil = new CityIdDBUtil(getBaseContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2, which AddCityActivity sets on a pick, is handled; requestCode is not
		// checked.
		if (2 == resultCode) {
			// 从添加城市页面返回
			Bundle bundle = data.getExtras();
			// 获取到添加进来的城市名字
			selectedCity = bundle.getString("city");
			// The name is appended only if no listed entry equals it; picking a city already
			// listed still sets selectedCity but leaves cities, newCities and changed as they
			// were.
			boolean fresh = true;
			for (String city : cities) {
				if (selectedCity.equals(city)) {
					fresh = false;
					break;
				}
			}
			if (fresh) {
				// 该城市未添加主页面中
				cities.add(selectedCity);
				newCities.add(selectedCity);
				adapter.notifyDataSetChanged();
				changed = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Log.d("onDestroy", "onDestroy");
		dbUtil.closeDB();
		super.onDestroy();
	}

	// 拦截返回键，将结果回传给上一个页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first event of a press, not to auto-repeats.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (selectedCity != null) {
				intent.putExtra("city", selectedCity);
			}
			// The last index is sent: with 3 cities this is 2, and with none it is -1.
			intent.putExtra("position", cities.size() - 1);
			intent.putExtra("result", changed);
			intent.putStringArrayListExtra("new_city", newCities);
			setResult(3, intent);
			finish();
			// Returning true consumes the key so the superclass handling below does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the outer cities list directly, so changes show after notifyDataSetChanged.
	 */
	public class CityManagerAdapter extends BaseAdapter {

		private class CityManagerItemHolder {
			TextView cityName;
			CheckBox deleteBox;

		}

		private Context context;

		@Override
		public Object getItem(int position) {

			return getCityName(position);
		}

		public CityManagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		public String getCityName(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityManagerItemHolder holder = new CityManagerItemHolder();
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.city_item, null);
				holder.cityName = (TextView) convertView
						.findViewById(R.id.item_city);
				holder.deleteBox = (CheckBox) convertView
						.findViewById(R.id.cb_delete);
				convertView.setTag(holder);
			} else {
				holder = (CityManagerItemHolder) convertView.getTag();
			}
			holder.cityName.setText(cities.get(position));
			if (deleteMode) {
				// Row 0 never has its checkbox made visible, matching onItemClick's refusal to
				// mark it.
				if (position != 0) {
					holder.deleteBox.setVisibility(View.VISIBLE);
				}
				// The checkbox only mirrors checkedStates; deletion reads the flag, not the
				// widget.
				holder.deleteBox.setChecked(checkedStates.get(position));

			} else {
				holder.deleteBox.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.add:
			// 添加一个城市
			startActivityForResult(new Intent(this, AddCityActivity.class), 100);
			break;
		case R.id.delete:
			// 点击删除按钮
			addButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			deleteOkButton.setVisibility(View.VISIBLE);
			// Delete mode starts with a fresh list holding one false flag per city.
			checkedStates = new ArrayList<Boolean>();
			for (int i = 0; i < cities.size(); i++) {
				checkedStates.add(false);
			}
			deleteMode = true;
			adapter.notifyDataSetChanged();

			break;
		case R.id.delete_ok:
			// 点击完成按钮
			deleteOkButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);

			deleteMode = false;
			// deleteMode is cleared before the refresh so the redrawn rows hide their checkboxes.
			deleteSelectedCities();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	private void deleteSelectedCities() {
		Intent intent=new Intent();
		// Receivers match on this action string; the kept positions travel in the "index" extra.
		intent.setAction("com.wellelor.weather");
		// keptIndexes receives the indexes of unchecked, kept rows. For example, with 4 cities
		// and row 2 checked, the broadcast carries [0, 1, 3]. Each round sends only its own kept rows.
		keptIndexes = new ArrayList<Integer>();
		for (int i = 0; i < checkedStates.size(); i++) {
			if (checkedStates.get(i)) {
				// A checked city is removed from the id store by name.
				dbUtil.delete(cities.get(i));
				// A city added and deleted in this visit is not returned.
				newCities.remove(cities.get(i));
				if (cities.get(i).equals(selectedCity)) {
					selectedCity = null;
				}
				// 删除已选择的
			}else{
				keptIndexes.add(i);
			}
		}
		intent.putIntegerArrayListExtra("index", keptIndexes);
		this.sendBroadcast(intent);

		// A second pass collects the unchecked cities in their original order, and that list then
		// replaces cities.
		ArrayList<String> keptCities = new ArrayList<String>();
		for (int i = 0; i < checkedStates.size(); i++) {
			if (!checkedStates.get(i)) {
				keptCities.add(cities.get(i));
				// 添加未选中的
			}
		}
		cities.clear();
		cities = keptCities;
		for (int i = 0; i < cities.size(); i++) {
			checkedStates.add(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.deleteMode) {
			Log.i("zhangsan", "删除选择");
			// Row 0 is the default city and cannot be marked; a toast tells the user.
			if (position == 0) {
				ToastUtils.show2(getApplicationContext(), "默认城市无法勾选");
				return;
			}
			// 删除模式
			boolean old = checkedStates.get(position);
			// Each tap flips the row's flag, and the redraw shows the new checkbox state.
			checkedStates.set(position, !old);
			adapter.notifyDataSetChanged();
		} else {
			// 返回到主界面
			Intent intent = new Intent();
			// Outside delete mode a tap returns the same extras as the back key, except that
			// "city" and "position" are the tapped row's rather than selectedCity and the last
			// index.
			intent.putExtra("city", adapter.getCityName(position));
			intent.putExtra("position", position);
			intent.putExtra("result", changed);// 是否改变
			intent.putStringArrayListExtra("new_city", newCities);
			setResult(3, intent);
			finish();
		}
	}

}
