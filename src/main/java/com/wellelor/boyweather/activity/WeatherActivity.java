/*
 * Lists each day of a forecast that MainActivity passes under the extra "weather". onCreate sets
 * up the header, attaches the adapter, and then copies the forecast's days into weatherList, which
 * the adapter reads. The adapter has to exist before loadForecast calls notifyDataSetChanged,
 * which is why initListView runs first. Without the extra, or when its day list is null, the list
 * stays empty.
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
import com.wellelor.boyweather.beans.DayBean;
import com.wellelor.boyweather.beans.ForecastBean;
import com.wellelor.boyweather.beans.NightBean;
import com.wellelor.boyweather.beans.WeatherBean;
import com.wellelor.lib.activity.BaseActivity;

import java.util.ArrayList;

public class WeatherActivity extends BaseActivity {

    private ListView listView;
    /**
     * Backing list shared with the adapter. It is cleared and refilled rather than replaced, so
     * the adapter keeps reading the same instance.
     */
    private ArrayList<WeatherBean> weatherList = new ArrayList<WeatherBean>();
    private WeatherAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview);
        initHeader();
        initListView();
        loadForecast();
    }

    private void loadForecast() {
        // Reads the ForecastBean that MainActivity attached as a serializable extra; it is null
        // when the caller had no forecast.
        ForecastBean forecastBean = (ForecastBean)getIntent().getSerializableExtra("weather");
        if (forecastBean != null) {
            if (forecastBean.getWeather()!=null){
            weatherList.clear();
            weatherList.addAll(forecastBean.getWeather());
            adapter.notifyDataSetChanged();
            }
        }
    }

    private void initListView() {
        listView = (ListView)findViewById(R.id.common_list_view);
        adapter = new WeatherAdapter();
        listView.setAdapter(adapter);
    }

    private void initHeader() {
        enableBackButton();
        setTitle("指数详情");
    }

    /**
     * Serves weatherList by position, and each row's id is its position.
     */
    private class WeatherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return weatherList.size();
        }

        @Override
        public Object getItem(int position) {
            return weatherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag; only a new row is inflated
            // and looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_weather, null);
                holder = new ViewHolder();
                holder.date = (TextView)convertView.findViewById(R.id.weather_date);
                holder.dayBasic = (TextView)convertView.findViewById(R.id.weather_day_basic);
                holder.nightBasic = (TextView)convertView.findViewById(R.id.weather_night_basic);
                holder.temperature = (TextView)convertView.findViewById(R.id.weather_temp);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            WeatherBean weatherBean = weatherList.get(position);
            // A null entry, or a null day or night part, leaves the matching texts of a recycled
            // row unchanged.
            if (weatherBean != null) {
                holder.date.setText(weatherBean.getDate());
                // Low and high are joined with a full-width comma, as in MainActivity's other
                // texts.
                holder.temperature.setText(weatherBean.getLow() + "，" + weatherBean.getHigh());
                DayBean dayBean = weatherBean.getDay();
                if (dayBean!=null)
                holder.dayBasic.setText("白天：" + dayBean.getType() + "，" + dayBean.getFengxiang() + dayBean.getFengli());
                NightBean nightBean = weatherBean.getNight();
                if (nightBean!=null)
                holder.nightBasic.setText("夜间：" + nightBean.getType() + "，" + nightBean.getFengxiang() + nightBean.getFengli());
            }
            return convertView;
        }

        /**
         * Holds the row's four text views so that findViewById runs only once for each inflated
         * row.
         */
        class ViewHolder {
            TextView date;
            TextView temperature;
            TextView dayBasic;
            TextView nightBasic;
        }

    }

}
