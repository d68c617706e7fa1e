/*
 * Shows the current, today's and tomorrow's weather, air quality, one life index and any alarm for
 * one area, and opens a detail screen for each part. onCreate parses the bundled city list, binds
 * the views and starts location. onReceiveLocation matches a fix against that list to pick an id
 * or a name and calls loadWeather, whose request callback hands the reply to onWeatherResponse.
 * That method converts the XML reply to JSON, parses it into resp and fills the views, and the
 * detail buttons later pass parts of resp on. The fields city and locationCity hold the last
 * queried area and the located name used for one name-based retry.
 */
package com.wellelor.boyweather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.b.a.f.d;
import com.b.a.f.h;
import com.b.a.k;
import com.b.a.o;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.wellelor.boyweather.R;
import com.wellelor.boyweather.beans.AlarmBean;
import com.wellelor.boyweather.beans.BaseCityBean;
import com.wellelor.boyweather.beans.CityBean;
import com.wellelor.boyweather.beans.DayBean;
import com.wellelor.boyweather.beans.EnvironmentBean;
import com.wellelor.boyweather.beans.FirstBean;
import com.wellelor.boyweather.beans.ForecastBean;
import com.wellelor.boyweather.beans.NightBean;
import com.wellelor.boyweather.beans.ProvinceBean;
import com.wellelor.boyweather.beans.RespBean;
import com.wellelor.boyweather.beans.WeatherBean;
import com.wellelor.boyweather.beans.ZhishuBean;
import com.wellelor.boyweather.beans.ZhishusBean;
import com.wellelor.boyweather.utils.CityIdDBUtil;
import com.wellelor.boyweather.utils.LocationUtil;
import com.wellelor.boyweather.utils.ParserJson;
import com.wellelor.lib.activity.MainBaseActivity;
import com.wellelor.lib.title.TitleBar;
import com.wellelor.lib.beans.MenuBean;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends MainBaseActivity implements View.OnClickListener, BDLocationListener {

    /**
     * Passed to the base class's onCreate together with the saved state; false unless set
     * elsewhere.
     */
    public static boolean debug = false;

    private TextView nowTemperature;
    private TextView temperatureRange;
    private TextView nowBasicMsg;
    private TextView dayBasicMsg;
    private TextView nightBasicMsg;
    private TextView todayUpdateTime;
    private TextView airUpdateTime;
    private TextView airQuality;
    private TextView airAlert;
    private TextView indexAlert;
    private TextView indexFirst;
    private TextView tomorrowBasicMsg;
    private TextView tomorrowDayBasicMsg;
    private TextView tomorrowNightBasicMsg;
    private TextView alarmType;
    private TextView alarmUpdateTime;
    private TextView alarmDetails;
    private TextView loadText;
    private Button airMore;
    private Button indexMore;
    private Button tomorrowMore;
    private Button alarmMore;
    private ScrollView weatherLayout;
    private LinearLayout loadLayout;
    private LinearLayout airLayout;
    private LinearLayout alarmLayout;
    /**
     * Last parsed reply. While it is null, the detail buttons open their screens without extras.
     */
    private RespBean resp;
    private LocationUtil locationUtil;
    private CityIdDBUtil cityDb;
    /**
     * Province and city tree read from the raw resource; onReceiveLocation walks it to turn
     * located names into an id.
     */
    private BaseCityBean cityData;
    /**
     * Area last sent to the request, after any trailing 市 is removed; the refresh menu reloads
     * this value.
     */
    private String city;
    /**
     * City name from the last location fix, kept so that an error reply can be retried once by
     * name. Refresh and a city picked in the manager both clear it.
     */
    private String locationCity;
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, debug);
        super.setContentView(R.layout.activity_main);
        enableBackButton();
        // The city data is parsed before location starts, because onReceiveLocation reads
        // cityData.
        loadCityData();
        // Views are bound before location starts, because a fix leads to loadWeather, which writes
        // to loadText and the layouts.
        bindViews();
        initMenuAndLocation();
    }

    /**
     * Joins the raw resource's lines into one string and parses it with ParserJson. On an
     * IOException the trace is printed and cityData stays null.
     */
    private void loadCityData() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.city_json);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            cityData = ParserJson.fromJson(sb.toString(), BaseCityBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initMenuAndLocation() {
        // The title bar's back slot acts as the city-manager button. Its click starts
        // CityManagerActivity with request code 200, the code that onActivityResult checks.
        getTitleBar().setBackIcon(R.drawable.icon_city, "城市管理");
        setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), CityManagerActivity.class), 200);
            }
        });
        MenuBean bean = new MenuBean();
        bean.setIcon(R.drawable.icon_refresh);
        bean.setDescription("刷新");
        setMenus(new MenuBean[] {
            bean
        });
        getTitleBar().setOnMenuClickListener(new TitleBar.OnMenuClickListener() {

            @Override
            public void onMenuItemClick(View v, int index) {
                // Refresh clears locationCity so that an error reply is not retried with the
                // located name, then reloads the last queried area.
                locationCity = null;
                setLoading(true);
                loadWeather(city);
            }
        });
        k.a(this, new k.a_2().a(30000).b(30000));
        // This activity is passed as the listener, so fixes arrive in onReceiveLocation.
        locationUtil = new LocationUtil(this, this);
        locationUtil.start();
        // Opened here and used by onReceiveLocation to store the located city.
        cityDb = new CityIdDBUtil(this);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and closes the database opened in initMenuAndLocation before the
        // base teardown.
        locationUtil.stop();
        cityDb.closeDB();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 200:
                // Result code 3 carries the chosen city name in the extra "city". An empty name
                // leaves the current area unchanged.
                if (3 == resultCode) {
                    // Cleared so that an error reply for the chosen city is not retried with the
                    // located city.
                    locationCity = null;
                    String cityName = intent.getExtras().getString("city");
                    if (!TextUtils.isEmpty(cityName)) {
                        city = cityName;
                        setTitle(cityName);
                        loadWeather(city);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the refresh item lives in the title bar instead.
        return false;
    }

    /**
     * Looks up each view once. The four detail buttons send their clicks to this activity's
     * onClick.
     */
    private void bindViews() {
        nowTemperature = (TextView)findViewById(R.id.now_temperature);
        temperatureRange = (TextView)findViewById(R.id.temperature_range);
        nowBasicMsg = (TextView)findViewById(R.id.now_basic_msg);
        dayBasicMsg = (TextView)findViewById(R.id.day_basic_msg);
        nightBasicMsg = (TextView)findViewById(R.id.night_basic_msg);
        todayUpdateTime = (TextView)findViewById(R.id.today_update_time);
        airUpdateTime = (TextView)findViewById(R.id.air_update_time);
        airQuality = (TextView)findViewById(R.id.air_quality);
        airAlert = (TextView)findViewById(R.id.air_alert);
        indexAlert = (TextView)findViewById(R.id.index_alert);
        indexFirst = (TextView)findViewById(R.id.index_first);
        tomorrowBasicMsg = (TextView)findViewById(R.id.tomorrow_basic_msg);
        tomorrowDayBasicMsg = (TextView)findViewById(R.id.tomorrow_day_basic_msg);
        tomorrowNightBasicMsg = (TextView)findViewById(R.id.tomorrow_night_basic_msg);
        alarmType = (TextView)findViewById(R.id.alarm_type);
        alarmUpdateTime = (TextView)findViewById(R.id.alarm_update_time);
        alarmDetails = (TextView)findViewById(R.id.alarm_details);
        loadText = (TextView)findViewById(R.id.load_text);
        weatherLayout = (ScrollView)findViewById(R.id.weather_layout);
        loadLayout = (LinearLayout)findViewById(R.id.load_layout);
        airLayout = (LinearLayout)findViewById(R.id.main_air);
        alarmLayout = (LinearLayout)findViewById(R.id.main_alarm);

        airMore = (Button)findViewById(R.id.air_more);
        airMore.setOnClickListener(this);
        indexMore = (Button)findViewById(R.id.index_more);
        indexMore.setOnClickListener(this);
        tomorrowMore = (Button)findViewById(R.id.tomorrow_more);
        tomorrowMore.setOnClickListener(this);
        alarmMore = (Button)findViewById(R.id.alarm_more);
        alarmMore.setOnClickListener(this);
    }

    /**
     * Matches a fix against the bundled list and loads weather for the most specific id found.
     * Matching is by containment: the located name must contain the list name, so a province "广东省"
     * matches an entry "广东". The id starts as the province's id and is replaced by a district
     * match, or else by a city match. Only the first province that matches is used.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (null != location) {
            Log.i("weather_dev", "定位");
            location.getCity();
            String province = location.getProvince();
            String city = location.getCity();
            String region = location.getDistrict();
            // A fix without a province is ignored, and location keeps running.
            if (TextUtils.isEmpty(province)) {
                return;
            }
            // Stored before matching so that an error reply can be retried with this name.
            locationCity = city;
            ArrayList<ProvinceBean> provinces = cityData.getCityID().getProvince();
            int size = provinces.size();
            for (int a = 0; a < size; a++) {
                ProvinceBean provinceBean = provinces.get(a);
                if (province.contains(provinceBean.getName())) {
                    String cityId = provinceBean.getID();
                    ArrayList<CityBean> cityBeans = provinceBean.getCity();
                    int citySize = cityBeans.size();
                    String regionName = null;
                    // The district is checked against the province's city list first. A match sets
                    // the title to "city.district" and skips the city pass below.
                    if (!TextUtils.isEmpty(region)) {
                        Log.i("weather_dev", "获取区");
                        for (int b = 0; b < citySize; b++) {
                            CityBean cityBean = cityBeans.get(b);

                            if (region.contains(cityBean.getName())) {
                                cityId = cityBean.getID();
                                regionName = city + "." + region;
                                setTitle(regionName);
                                break;
                            }
                        }
                    }
                    // Reached when there is no district or none matched. The title then comes from
                    // the city match alone; without a city the province's id stays.
                    if (TextUtils.isEmpty(regionName) && !TextUtils.isEmpty(city)) {
                        for (int b = 0; b < citySize; b++) {
                            Log.i("weather_dev", "获取城市");
                            CityBean cityBean = cityBeans.get(b);
                            if (city.contains(cityBean.getName())) {
                                cityId = cityBean.getID();
                                if (!TextUtils.isEmpty(region)) {
                                    setTitle(city + "." + region);
                                } else {
                                    setTitle(city);
                                }
                                break;
                            }
                        }
                    }
                    // An empty id falls back to the located city name, which loadWeather then
                    // queries by name.
                    if (!TextUtils.isEmpty(cityId)) {
                        loadWeather(cityId);
                    } else {
                        loadWeather(city);
                    }

                    // Saves the located city with the id chosen above and an empty third argument.
                    cityDb.insertLocation(city, cityId, "");
                    break;
                }
            }
            // Reached only after a fix with a province. Location then stops, so later fixes do not
            // reload the weather. Fixes without a province return earlier and keep listening.
            locationUtil.stop();
        }
    }

    /**
     * Each button opens its detail screen and passes the matching part of resp as an extra when
     * that part exists. Without data the screen still opens, only without the extra.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.air_more: {
                Intent airIntent = new Intent(this, AirQualityActivity.class);
                if (resp != null && resp.getEnvironment() != null) {
                    airIntent.putExtra("air", resp.getEnvironment());
                }
                startActivity(airIntent);
            }
                break;
            case R.id.index_more: {
                Intent indexIntent = new Intent(this, IndexActivity.class);
                if (resp != null && resp.getZhishus() != null) {
                    indexIntent.putExtra("zhishu", resp.getZhishus());
                }
                startActivity(indexIntent);
            }
                break;
            case R.id.tomorrow_more: {
                Intent weatherIntent = new Intent(this, WeatherActivity.class);
                if (resp != null && resp.getForecast() != null) {
                    weatherIntent.putExtra("weather", resp.getForecast());
                }
                startActivity(weatherIntent);
            }
                break;
            case R.id.alarm_more: {
                Intent alarmIntent = new Intent(this, AlarmActivity.class);
                if (resp != null && resp.getAlarm() != null) {
                    alarmIntent.putExtra("alarm", resp.getAlarm());
                }
                startActivity(alarmIntent);
            }
                break;

            default:
                break;
        }

    }

    /**
     * Switches between the weather view and the loading panel. Both branches reset the text to
     * 正在加载, which replaces an earlier failure text.
     */
    public void setLoading(boolean isLoading) {
        loadText.setText("正在加载");
        if (isLoading) {
            weatherLayout.setVisibility(View.GONE);
            loadLayout.setVisibility(View.VISIBLE);
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty area loads nothing and shows the failure text. A name ending in 市 with at least two
     * characters loses that suffix, for example "北京市" becomes "北京". Such names never reach the
     * "101" check.
     */
    public void loadWeather(String area) {
        if (TextUtils.isEmpty(area)) {
            loadText.setText("加载失败");
            return;
        }
        // city names are queried by name, ids starting with "101" by city key
        String url = "http://wthrcdn.etouch.cn/WeatherApi?city=";
        // A district such as "南山区" does not end in 市 and does not start with "101", so it is sent
        // unchanged under the name parameter.
        if (area.endsWith("市") && area.length() >= 2) {
            area = area.substring(0, area.length() - 1);
        } else if (area.startsWith("101")) {
            url = "http://wthrcdn.etouch.cn/WeatherApi?citykey=";
        }
        setLoading(true);
        // city is updated before the request is sent, so refresh repeats this area even if the
        // request fails.
        city = area;
        h request = k.a(url + area, o.GET);
        // The request is queued with id 0. Only the a(int, response) override does any work,
        // handing the reply to onWeatherResponse; the other three overrides are empty.
        k.g().a(0, request, new d<String>() {

            @Override
            public void b(int requestId) {
            }

            @Override
            public void b(int requestId, com.b.a.f.k response) {
            }

            @Override
            public void a(int requestId, com.b.a.f.k response) {
                onWeatherResponse(response);
            }

            @Override
            public void a(int requestId) {
            }

        });
    }

    /**
     * Parses one reply and fills each section of the screen. When response.a() is false, only the
     * failure text is set and the loading panel stays visible.
     */
    private void onWeatherResponse(com.b.a.f.k response) {
        if (response.a()) {

            // The loading panel is hidden before parsing. If the reply parses to null, the weather
            // view shows again with its earlier contents.
            setLoading(false);
            String dataJson = convertXmlToJson(response.b().toString());
            FirstBean first = ParserJson.fromJson(dataJson, FirstBean.class);
            if (null != first) {
                resp = first.getResp();
                if (resp != null) {
                    // A non-empty error field starts a retry with the located name when one is
                    // known. The view updates below still run for this reply.
                    if (!TextUtils.isEmpty(resp.getError())) {
                        if (!TextUtils.isEmpty(locationCity)) {
                            // For example "深圳市" becomes "深圳" before the retry.
                            if (locationCity.endsWith("市") && locationCity.length() >= 2) {
                                locationCity = locationCity.substring(0, locationCity.length() - 1);
                            }
                            // the located city name is tried only once as a fallback
                            String retryCity = locationCity;
                            locationCity = null;
                            loadWeather(retryCity);
                        }
                    }
                    nowTemperature.setText(resp.getWendu() + "℃");
                    nowBasicMsg.setText(
                            "当前：湿度" + resp.getShidu() + "，" + resp.getFengxiang() + resp.getFengli());
                    todayUpdateTime.setText("更新时间：" + resp.getUpdatetime());
                    ForecastBean forecastBean = resp.getForecast();
                    if (forecastBean != null) {
                        ArrayList<WeatherBean> weathers = forecastBean.getWeather();
                        // Entry 0 fills today's views and entry 1 fills tomorrow's. A list with a
                        // single entry leaves tomorrow's texts as they were.
                        if (weathers != null && weathers.size() > 0) {
                            WeatherBean weatherTodayBean = weathers.get(0);
                            if (weatherTodayBean != null) {
                                temperatureRange.setText("温度范围：" + weatherTodayBean.getLow() + "~"
                                        + weatherTodayBean.getHigh());
                                DayBean dayBean = weatherTodayBean.getDay();
                                if (dayBean != null)
                                    dayBasicMsg.setText(
                                            "白天：" + dayBean.getType() + "，" + dayBean.getFengxiang()
                                                    + dayBean.getFengli());
                                NightBean nightBean = weatherTodayBean.getNight();
                                if (nightBean != null)
                                    nightBasicMsg.setText(
                                            "夜间：" + nightBean.getType() + "，" + nightBean.getFengxiang()
                                                    + nightBean.getFengli());
                            }
                            if (weathers.size() > 1) {
                                WeatherBean weatherTomarrowBean = weathers.get(1);
                                if (weatherTomarrowBean != null) {
                                    tomorrowBasicMsg.setText(
                                            "明天温度：" + weatherTomarrowBean.getLow() + "~" + weatherTomarrowBean
                                                    .getHigh());
                                    DayBean dayBean = weatherTomarrowBean.getDay();
                                    if (dayBean != null)
                                        tomorrowDayBasicMsg.setText(
                                                "明天白天：" + dayBean.getType() + "，" + dayBean.getFengxiang()
                                                        + dayBean.getFengli());
                                    NightBean nightBean = weatherTomarrowBean.getNight();
                                    if (nightBean != null)
                                        tomorrowNightBasicMsg.setText(
                                                "明天夜间：" + nightBean.getType() + "，" + nightBean.getFengxiang()
                                                        + nightBean.getFengli());
                                }
                            }
                        }
                    }
                    AlarmBean alarmBean = resp.getAlarm();
                    // The alarm and air sections are hidden when the reply lacks them, so data
                    // from an earlier area is not left on screen.
                    if (alarmBean != null) {
                        alarmLayout.setVisibility(View.VISIBLE);
                        alarmType.setText(
                                alarmBean.getAlarmDegree() + "预警：" + alarmBean.getAlarmType());
                        alarmDetails.setText(alarmBean.getAlarm_details());
                        alarmUpdateTime.setText("发布时间：" + alarmBean.getTime());
                    } else {
                        alarmLayout.setVisibility(View.GONE);
                    }
                    EnvironmentBean environmentBean = resp.getEnvironment();
                    if (environmentBean != null) {
                        airLayout.setVisibility(View.VISIBLE);
                        airQuality
                                .setText("空气质量：" + environmentBean.getQuality() + "，指数 " + environmentBean
                                        .getAqi());
                        airAlert.setText(environmentBean.getSuggest());
                        airUpdateTime.setText("更新时间：" + environmentBean.getTime());
                    } else {
                        airLayout.setVisibility(View.GONE);
                    }
                    ZhishusBean zhishusBean = resp.getZhishus();
                    // Only the first index entry is shown here; onClick passes the full set to
                    // IndexActivity. When there are no entries, the earlier texts remain.
                    if (zhishusBean != null) {
                        ArrayList<ZhishuBean> zhishus = zhishusBean.getZhishu();
                        if (zhishus != null && zhishus.size() > 0) {
                            ZhishuBean zhishuBean = zhishus.get(0);
                            if (zhishuBean != null) {
                                indexAlert.setText(zhishuBean.getDetail());
                                indexFirst.setText(zhishuBean.getName() + "：" + zhishuBean.getValue());
                            }
                        }
                    }
                }
            }
        } else {
            loadText.setText("加载失败");
        }
    }

    /**
     * Converts the reply with XmlToJson. On any exception it prints the trace and returns the
     * empty string it started with.
     */
    public String convertXmlToJson(String xmlString) {
        String json = "";
        try {
            json = new XmlToJson.Builder(xmlString).build().toJson().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Required by BDLocationListener; POI results are not used.
     */
    @Override
    public void onReceivePoi(BDLocation location) {

    }

}
