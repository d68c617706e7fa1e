/*
 * Shows the air-quality readings of one EnvironmentBean passed in the starting intent under the
 * "air" extra. onCreate runs setupTitle, then bindViews, then initViews; the order matters because
 * initViews writes into the TextView fields that bindViews looks up. Each reading is shown after a
 * fixed label, and if the extra is missing the views keep their layout defaults.
 */
package com.wellelor.boyweather.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.beans.EnvironmentBean;
import com.wellelor.lib.activity.BaseActivity;

public class AirQualityActivity extends BaseActivity {
	private TextView aqiText;
	private TextView qualityText;
	private TextView pollutantsText;
	private TextView pm25Text;
	private TextView pm10Text;
	private TextView so2Text;
	private TextView coText;
	private TextView o3Text;
	private TextView no2Text;
	private TextView updateTimeText;
	private TextView alertText;
	private EnvironmentBean environment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air);

		setupTitle();
		bindViews();
		initViews();
	}

	private void initViews() {
		// getSerializableExtra returns null when the caller put no "air" extra, and that case
		// skips every setText below.
		environment = (EnvironmentBean) getIntent().getSerializableExtra("air");
		if (environment != null) {
			// String concatenation turns a null getter result into the word null after its label.
			aqiText.setText("空气指数：" + environment.getAqi());
			qualityText.setText("空气质量：" + environment.getQuality());
			String majorPollutants=environment.getMajorPollutants();
			// TextUtils.isEmpty treats both null and "" as empty, so a missing pollutant value
			// hides the whole row instead of showing a bare label.
			if(TextUtils.isEmpty(majorPollutants)){
				pollutantsText.setVisibility(View.GONE);
			}else{
				pollutantsText.setVisibility(View.VISIBLE);
				pollutantsText.setText("主要污染物：" +majorPollutants);
			}
			pm25Text.setText("PM2.5：" + environment.getPm25());
			pm10Text.setText("PM10：" + environment.getPm10());
			so2Text.setText("二氧化硫：" + environment.getSo2());
			coText.setText("一氧化碳：" + environment.getCo());
			o3Text.setText("臭氧：" + environment.getO3());
			no2Text.setText("二氧化氮：" + environment.getNo2());
			alertText.setText(environment.getSuggest());
			updateTimeText.setText("更新时间：" + environment.getTime());
		}
	}

	/**
	 * These lookups need the layout set by setContentView in onCreate.
	 */
	private void bindViews() {
		aqiText = (TextView) findViewById(R.id.air_aqi);
		qualityText = (TextView) findViewById(R.id.air_quality);
		pm25Text = (TextView) findViewById(R.id.air_pm25);
		pm10Text = (TextView) findViewById(R.id.air_pm10);
		so2Text = (TextView) findViewById(R.id.air_so2);
		coText = (TextView) findViewById(R.id.air_co);
		o3Text = (TextView) findViewById(R.id.air_o3);
		no2Text = (TextView) findViewById(R.id.air_no2);
		updateTimeText = (TextView) findViewById(R.id.air_update_time);
		alertText = (TextView) findViewById(R.id.air_alert);
		pollutantsText = (TextView) findViewById(R.id.air_major_pollutants);
	}

	private void setupTitle() {
		// 初始化标题栏
		enableBackButton();
		setTitle("空气质量详情");
	}
}
