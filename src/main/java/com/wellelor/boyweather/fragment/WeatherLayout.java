/*
 * Shows one city's weather. After inflation it looks up its text views and makes the five forecast
 * views clickable. setWeather fills the views from a RealTimeInfo and a WeatherInfo and keeps both
 * objects. A tap on a forecast view opens a dialog with that day's details, read from the kept
 * objects. setWeather must come after onFinishInflate, because the views are null until then. Taps
 * that come before any setWeather do nothing.
 */
package com.wellelor.boyweather.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.RealTimeInfo;
import com.wellelor.boyweather.WeatherInfo;

public class WeatherLayout extends LinearLayout implements OnClickListener {

	/**
	 * Both fields are kept by setWeather for onClick. They are assigned together, so a non-null
	 * forecastData means weatherData is set as well.
	 */
	private RealTimeInfo weatherData;
	private WeatherInfo forecastData;
	/**
	 * Built once in onFinishInflate and reused by every showDialog call.
	 */
	private AlertDialog.Builder dialogBuilder;
	private TextView cityView;
	private TextView tempView, forecastView1, forecastView2, forecastView3,
			forecastView4, forecastView5;
	private TextView windView, dateView, updateView, weatherView;
	private OnClickListener menuClickListener;

	public WeatherLayout(Context context, AttributeSet attrs) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cityView = (TextView) findViewById(R.id.txt_city);
		tempView = (TextView) findViewById(R.id.current_degree);
		weatherView = (TextView) findViewById(R.id.txt_weather);
		windView = (TextView) findViewById(R.id.txt_current_info);
		dateView = (TextView) findViewById(R.id.txt_current_date);
		updateView = (TextView) findViewById(R.id.txt_release_time);
		forecastView1 = (TextView) findViewById(R.id.txt_index_1);
		forecastView2 = (TextView) findViewById(R.id.txt_index_2);
		forecastView3 = (TextView) findViewById(R.id.txt_index_3);
		forecastView4 = (TextView) findViewById(R.id.txt_index_4);
		forecastView5 = (TextView) findViewById(R.id.txt_index_5);
		forecastView1.setOnClickListener(this);
		forecastView2.setOnClickListener(this);
		forecastView3.setOnClickListener(this);
		forecastView4.setOnClickListener(this);
		forecastView5.setOnClickListener(this);
		dialogBuilder = new AlertDialog.Builder(getContext());
	}

	public void setMenuClickListener(OnClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	}

	/**
	 * Needs at least four entries in getTemps(), because indexes 0 to 3 are read without a check.
	 * The first weather entry fills weatherView only when it exists.
	 */
	private void bindWeather(RealTimeInfo realTime, WeatherInfo forecast) {
		cityView.setText(realTime.city);
		this.tempView.setText(realTime.temp);
		if (forecast.getWeathers().size() > 0) {
			this.weatherView.setText(forecast.getWeathers().get(0));
		}
		this.windView.setText(realTime.wind);

		dateView.setText(forecast.weekDate);
		updateView.setText(realTime.time);

		forecastView1.setText(forecast.getTemps().get(0));
		forecastView2.setText(forecast.getTemps().get(1));
		forecastView3.setText(forecast.getTemps().get(2));
		forecastView4.setText(forecast.getTemps().get(3));
		// If the fifth temp is missing, forecastView5 keeps its old text and the bind still
		// finishes.
		try {
			forecastView5.setText(forecast.getTemps().get(4));
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null before onFinishInflate. After that it returns the city text that was last
	 * bound.
	 */
	public String getCity() {
		if (cityView == null) {
			return null;
		}
		return cityView.getText().toString();
	}

	/**
	 * The bind runs first. If it throws on short lists, the data kept from the previous call stays
	 * in place for onClick.
	 */
	public void setWeather(RealTimeInfo realTime, WeatherInfo forecast) {
		bindWeather(realTime, forecast);
		weatherData = realTime;
		forecastData = forecast;
	}

	/**
	 * setCancelable(false) means back and outside taps don't close the dialog. Only the button
	 * closes it, and that button has no listener.
	 */
	public void showDialog(String title, String message) {

		dialogBuilder.setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton("确定", null).create()
				.show();
	}

	@Override
	public void onClick(View v) {
		// No data has been bound yet, so the tap is ignored.
		if (forecastData == null) {
			return;
		}
		switch (v.getId()) {
		// The first day shows the ag, cl, co and cy values in place of wind lines. The other days
		// show the wind and wind scale at their own index.
		case R.id.txt_index_1:

			// Only the length of temps is checked. The weather list, and for later days the wind
			// and wind-scale lists, must be at least as long, or get throws.
			if (forecastData.getTemps().size() > 0) {
				showDialog(weatherData.getCity(), forecastData.getTemps()
						.get(0)
						+ "\n"
						+ forecastData.getWeathers().get(0)
						+ "\n"
						+ forecastData.getAg()
						+ "\n"
						+ forecastData.getCl()
						+ "\n"
						+ forecastData.getCo()
						+ "\n" + forecastData.getCy());
			}
			break;

		case R.id.txt_index_2:
			if (forecastData.getTemps().size() > 1) {

				showDialog(weatherData.getCity(), forecastData.getTemps()
						.get(1)
						+ "\n"
						+ forecastData.getWeathers().get(1)
						+ "\n"
						+ forecastData.getWinds().get(1)
						+ "\n"
						+ forecastData.getWindScales().get(1));
			}
			break;

		case R.id.txt_index_3:
			if (forecastData.getTemps().size() > 2) {

				showDialog(weatherData.getCity(), forecastData.getTemps()
						.get(2)
						+ "\n"
						+ forecastData.getWeathers().get(2)
						+ "\n"
						+ forecastData.getWinds().get(2)
						+ "\n"
						+ forecastData.getWindScales().get(2));
			}
			break;

		case R.id.txt_index_4:
			if (forecastData.getTemps().size() > 3) {

				showDialog(weatherData.getCity(), forecastData.getTemps()
						.get(3)
						+ "\n"
						+ forecastData.getWeathers().get(3)
						+ "\n"
						+ forecastData.getWinds().get(3)
						+ "\n"
						+ forecastData.getWindScales().get(3));
			}
			break;
		case R.id.txt_index_5:
			if (forecastData.getTemps().size() > 4) {

				showDialog(weatherData.getCity(), forecastData.getTemps()
						.get(4)
						+ "\n"
						+ forecastData.getWeathers().get(4)
						+ "\n"
						+ forecastData.getWinds().get(4)
						+ "\n"
						+ forecastData.getWindScales().get(4));
			}
			break;
		default:
			break;
		}

	}
}
