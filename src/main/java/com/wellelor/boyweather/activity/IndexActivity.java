/*
 * Shows the index entries carried by a ZhishusBean in the "zhishu" extra as a list. bindViews
 * attaches a ZhishuAdapter backed by the zhishus field, then initViews copies the bean's entries
 * into that same list and calls notifyDataSetChanged to draw them. Each row shows an entry's name
 * and value joined by a colon, with its detail text below.
 */
package com.wellelor.boyweather.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.beans.ZhishuBean;
import com.wellelor.boyweather.beans.ZhishusBean;
import com.wellelor.lib.activity.BaseActivity;

import java.util.ArrayList;

public class IndexActivity extends BaseActivity {

	private ListView listView;
	private ZhishuAdapter adapter;
	private ArrayList<ZhishuBean> zhishus = new ArrayList<ZhishuBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);

		setupTitle();
		bindViews();

		// Runs after bindViews because it calls notifyDataSetChanged on the adapter created there.
		initViews();
	}

	private void initViews() {
		ZhishusBean zhishu = (ZhishusBean) getIntent().getSerializableExtra(
				"zhishu");
		// Both the bean and its list are checked, so a missing extra or a bean with no entries
		// leaves the list empty.
		if (zhishu != null && zhishu.getZhishu() != null) {
			zhishus.clear();
			// Entries are copied into the field list that the adapter reads, after clearing so
			// none appear twice.
			zhishus.addAll(zhishu.getZhishu());
			adapter.notifyDataSetChanged();
		}
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.common_list_view);
		adapter = new ZhishuAdapter();
		listView.setAdapter(adapter);
	}

	private void setupTitle() {
		// 初始化标题栏
		enableBackButton();
		setTitle("指数详情");
	}

	private class ZhishuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return zhishus.size();
		}

		@Override
		public Object getItem(int position) {
			return zhishus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZhishuItemHolder holder;
			// A holder is created only when a row is inflated; recycled rows reuse the holder
			// stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_index, null);
				holder = new ZhishuItemHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.index_name);
				holder.alertText = (TextView) convertView
						.findViewById(R.id.index_alert);
				convertView.setTag(holder);
			} else {
				holder = (ZhishuItemHolder) convertView.getTag();
			}
			ZhishuBean zhishu = zhishus.get(position);
			if (zhishu != null) {
				// Name and value share the first line, e.g. name A and value B display as A, a
				// colon, then B.
				holder.nameText.setText(zhishu.getName()+"："+zhishu.getValue());
				holder.alertText.setText(zhishu.getDetail());
			}
			return convertView;
		}

		class ZhishuItemHolder {
			TextView nameText;
			TextView alertText;
		}

	}
}
