/*
 * Shows one AlarmBean passed as the "alarm" extra: degree and type form a heading, the other
 * fields fill their own views, and the time gets a label. bindViews must run before initViews so
 * the TextView fields are set.
 */
package com.wellelor.boyweather.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.beans.AlarmBean;
import com.wellelor.lib.activity.BaseActivity;

public class AlarmActivity extends BaseActivity {

	private TextView typeText;
	private TextView alarmText;
	private TextView suggestText;
	private TextView standardText;
	private TextView detailsText;
	private TextView timeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);

		setupTitle();
		bindViews();
		initViews();

	}

	private void initViews() {
		AlarmBean alarm = (AlarmBean) getIntent().getSerializableExtra("alarm");
		// Without the extra, every view keeps its layout default.
		if (alarm != null) {
			// The degree goes before the fixed label and the type after it, so all three share the
			// heading view.
			typeText.setText(alarm.getAlarmDegree() + "预警：" + alarm.getAlarmType());
			alarmText.setText(alarm.getAlarmText());
			suggestText.setText(alarm.getSuggest());
			standardText.setText(alarm.getStandard());
			detailsText.setText(alarm.getAlarm_details());
			timeText.setText("发布时间："+alarm.getTime());
		}
	}

	private void bindViews() {
		typeText = (TextView) findViewById(R.id.alarm_type);
		alarmText = (TextView) findViewById(R.id.alarm_text);
		suggestText = (TextView) findViewById(R.id.alarm_suggest);
		standardText = (TextView) findViewById(R.id.alarm_standard);
		detailsText = (TextView) findViewById(R.id.alarm_details);
		timeText = (TextView) findViewById(R.id.alarm_time);
	}

	private void setupTitle() {
		// 初始化标题栏
		enableBackButton();
		setTitle("预警详情");
	}
}
