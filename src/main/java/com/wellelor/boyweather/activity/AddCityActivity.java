/*
 * Searches a city table by name prefix as the user types and returns the tapped result to the
 * caller. Each non-empty edit reopens area.db in the app files directory, runs a LIKE query and
 * wraps the live cursor in an adapter that reads rows by position. That cursor and its database
 * stay open in shared fields until the next search or onDestroy. A tap reads the same cursor,
 * returns column 0 with result code 2, stores column 1 through CityIdDBUtil and finishes.
 */
package com.wellelor.boyweather.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.utils.CityIdDBUtil;
import com.wellelor.lib.activity.BaseActivity;

public class AddCityActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_city);
		initViews();

		editCity = (EditText) findViewById(R.id.edit_city);
		editCity.addTextChangedListener(this);

		listView = (ListView) findViewById(R.id.common_list_view);
		listView.setOnItemClickListener(this);

		// Created here and closed in onDestroy; onItemClick's insert depends on this having run.
		dbUtil = new CityIdDBUtil(getBaseContext());
	}

	private void initViews() {
		// 初始化标题栏
		setTitle("添加城市");
		enableBackButton();
	}

	private EditText editCity;
	private ListView listView;
	private CityIdDBUtil dbUtil;

	/**
	 * Runs after every edit, so typing five characters issues five queries, each replacing the
	 * cursor of the one before.
	 */
	public void afterTextChanged(Editable s) {
		// 当编辑框不为空时搜索结果
		if (!"".equals(s.toString())) {
			// 搜索数据库table_area中的城市名
			// The previous search's cursor and database are closed before the new query.
			if (cursor != null) {
				// Testing cursor alone is enough because cursor and areaDb are assigned together
				// just below.
				cursor.close();
				areaDb.close();
			}
			areaDb = SQLiteDatabase.openOrCreateDatabase(
					getFilesDir().getAbsolutePath() + "/area.db", null);
			// The typed text is bound as a parameter with "%" appended, so the match is a prefix:
			// typing "ab" finds names beginning with "ab", and the text is never parsed as SQL.
			cursor = areaDb.rawQuery(
					"select *  from table_area where name like ?",
					new String[] { s.toString() + "%" });
			// A fresh adapter replaces the previous one and reads the same cursor object that
			// onItemClick later repositions.
			CityCursorAdapter adapter = new CityCursorAdapter(this, cursor);
			listView.setAdapter(adapter);
		} else {
			// 编辑框为空时清空列表
			listView.setAdapter(null);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private Cursor cursor;
	private SQLiteDatabase areaDb;

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 通过游标获取当前点击行的数据
		cursor.moveToFirst();
		// move is relative, so after moveToFirst it lands on the tapped row: position 3 goes from
		// row 0 to row 3.
		cursor.move(position);
		String cityName = cursor.getString(0);

		// 数据待会传递到上一个页面
		Intent intent = new Intent();
		// Result code 2 is what CityManagerActivity.onActivityResult checks before reading this
		// "city" extra.
		intent.putExtra("city", cityName);
		// 跳转到上个页面
		setResult(2, intent);

		// Column 1 of the picked row is stored with an empty second argument.
		dbUtil.insert(cursor.getString(1), "");

		finish();
	}

	// 建立一个定制的cursor的适配器
	public class CityCursorAdapter extends BaseAdapter {
		/**
		 * Rows are read from this cursor on each getView call rather than copied out.
		 */
		private Cursor cursor;

		private Context context;

		public CityCursorAdapter(Context context, Cursor cursor) {
			this.cursor = cursor;
			this.context = context;
		}

		public int getCount() {
			return cursor.getCount();
		}

		public Object getItem(int position) {
			return cursor.move(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CityCursorItemHolder holder = new CityCursorItemHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.city_item, null);
				holder.cityName = (TextView) convertView
						.findViewById(R.id.item_city);
				holder.deleteBox = (CheckBox) convertView
						.findViewById(R.id.cb_delete);
				convertView.setTag(holder);
			} else {
				holder = (CityCursorItemHolder) convertView.getTag();
			}
			cursor.moveToFirst();
			cursor.move(position);
			holder.cityName.setText(cursor.getString(0));
			// The shared row layout's checkbox is hidden, since rows here are only for picking.
			holder.deleteBox.setVisibility(View.GONE);
			return convertView;
		}

		private class CityCursorItemHolder {
			TextView cityName;
			CheckBox deleteBox;

		}
	}

	@Override
	protected void onDestroy() {
		// This closes the CityIdDBUtil opened in onCreate, and the last search.
		dbUtil.closeDB();
		if (cursor != null) {
			cursor.close();
			areaDb.close();
		}
		super.onDestroy();
	}
}
