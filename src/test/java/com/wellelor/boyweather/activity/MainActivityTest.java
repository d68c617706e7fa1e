/*
 * Runs MainActivity under Robolectric against a local StandInServer that answers for the weather
 * host, with PlaceGeocoder installed as a shadow so that each test sets the located place before
 * building the activity. WeatherApiHandler records each request's query in asked, and the tests
 * compare that list to see which key or name was requested and how often. Replies arrive off the
 * main thread, so waitFor sleeps and drains the main looper until a condition holds. The tests
 * cover the located district, refresh, a retry by name after an error, a city chosen in the city
 * manager, and fixes that lack a province or a city.
 */
package com.wellelor.boyweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellelor.boyweather.PlaceGeocoder;
import com.wellelor.boyweather.R;
import com.wellelor.boyweather.database.CityWeatherDbHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.WeatherApiHandler;

/** The main screen: located weather, refresh, retry by name, errors, chosen city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class MainActivityTest {

    /**
     * Started once for the whole class and shared by all its tests, so asked is cleared before
     * each one.
     */
    private static StandInServer server;
    private static WeatherApiHandler api;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        api = (WeatherApiHandler) server.host("wthrcdn.etouch.cn");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearRequests() {
        api.asked.clear();
    }

    private static MainActivity start(String province, String city, String district) {
        // Set before the activity is built so that its location lookup reports this place; a null
        // province or city is passed straight through.
        PlaceGeocoder.place(39.96, 116.30, province, city, district);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Up to 200 rounds of a 50 ms sleep followed by a looper drain, about ten seconds in all; the
     * final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the n-th request's reply is shown (each load hides the weather until its reply). */
    private static void waitForWeather(MainActivity main, int requests) throws InterruptedException {
        waitFor(() -> api.asked.size() == requests && shown(main, R.id.weather_layout));
    }

    /** Returns the city from the city manager that the title bar's back area opened. */
    private static void choose(MainActivity main, String city) {
        // Opens the city manager for a result and answers with code 3, the manager's result code,
        // carrying the chosen city.
        main.findViewById(R.id.title_back_layout).performClick();
        shadowOf(main).receiveResult(new Intent(main, CityManagerActivity.class), 3,
                new Intent().putExtra("city", city));
    }

    @Test
    public void locatedDistrictIsShownStoredAsRowZeroAndRefreshed() throws Exception {
        MainActivity main = start("北京市", "北京市", "海淀区");
        waitForWeather(main, 1);
        // The located 海淀区 is requested by its city key.
        assertEquals(Arrays.asList("citykey=101010200"), api.asked);
        // The title joins the located city and district with a dot.
        assertEquals("北京市.海淀区", text(main, R.id.title_name));
        assertEquals("15℃", text(main, R.id.now_temperature));
        assertEquals("当前：湿度36%，西北风3级", text(main, R.id.now_basic_msg));
        assertEquals("温度范围：低温 7℃~高温 20℃", text(main, R.id.temperature_range));
        assertEquals("白天：晴，西北风4-5级", text(main, R.id.day_basic_msg));
        assertEquals("明天温度：低温 6℃~高温 18℃", text(main, R.id.tomorrow_basic_msg));
        assertEquals("明天夜间：多云，北风微风", text(main, R.id.tomorrow_night_basic_msg));
        assertEquals("蓝色预警：大风", text(main, R.id.alarm_type));
        assertEquals("空气质量：良，指数 78", text(main, R.id.air_quality));
        assertEquals("晨练指数：较不宜", text(main, R.id.index_first));
        assertTrue(shown(main, R.id.main_alarm) && shown(main, R.id.main_air));
        // The weather table's first row holds the city name and the district's key.
        Cursor rows = new CityWeatherDbHelper(main).getReadableDatabase()
                .rawQuery("select name, code from weather", null);
        assertTrue(rows.moveToFirst());
        assertEquals("北京市 101010200", rows.getString(0) + " " + rows.getString(1));
        rows.close();

        ((ViewGroup) main.findViewById(R.id.title_bar)).getChildAt(0).performClick();
        assertTrue(shown(main, R.id.load_layout));
        waitForWeather(main, 2);
        assertEquals(Arrays.asList("citykey=101010200", "citykey=101010200"), api.asked);
    }

    @Test
    public void errorForLocatedCityIsRetriedOnceByName() throws Exception {
        // 顺义 is in city_json but not known to the weather API; 北京 is
        MainActivity main = start("北京市", "北京市", "顺义区");
        waitForWeather(main, 2);
        // The key request for 顺义 errors, so the weather is asked for again by the city's name with
        // 市 dropped; the title still shows the located place.
        assertEquals(Arrays.asList("citykey=101010400", "city=北京"), api.asked);
        assertEquals("北京市.顺义区", text(main, R.id.title_name));
        assertEquals("16℃", text(main, R.id.now_temperature));

        // neither the key nor the name of 南京 is known: the second error is not retried
        api.asked.clear();
        main = start("江苏省", "南京市", "玄武区");
        waitForWeather(main, 2);
        // Gives a third request time to appear before checking that there were exactly two.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("citykey=101190101", "city=南京"), api.asked);
    }

    @Test
    public void chosenCityIsLoadedByNameWithItsOwnSections() throws Exception {
        MainActivity main = start("北京市", "北京市", "海淀区");
        waitForWeather(main, 1);

        choose(main, "上海市");
        waitForWeather(main, 2);
        // A chosen city is asked for by name, again with 市 dropped.
        assertEquals("city=上海", api.asked.get(1));
        assertEquals("上海市", text(main, R.id.title_name));
        assertEquals("22℃", text(main, R.id.now_temperature));
        assertEquals("明天温度：低温 19℃~高温 24℃", text(main, R.id.tomorrow_basic_msg));
        // The alarm and air sections are hidden for this reply.
        assertTrue(!shown(main, R.id.main_alarm) && !shown(main, R.id.main_air));

        // 三亚's reply has one forecast day: tomorrow keeps 上海's (a lone <weather> becomes a JSON
        // object that ForecastBean's list cannot take, so today's views keep 上海's as well)
        choose(main, "三亚");
        waitForWeather(main, 3);
        assertEquals("明天温度：低温 19℃~高温 24℃", text(main, R.id.tomorrow_basic_msg));
        assertEquals("明天白天：小雨，东风3-4级", text(main, R.id.tomorrow_day_basic_msg));

        // the server has no weather for 拉萨 and fails (500)
        choose(main, "拉萨");
        // A failed load shows 加载失败 and leaves the loading layout visible.
        waitFor(() -> "加载失败".equals(text(main, R.id.load_text)));
        assertTrue(shown(main, R.id.load_layout));
    }

    @Test
    public void fixWithoutProvinceWaitsAndFixWithoutCityLoadsTheProvince() throws Exception {
        MainActivity main = start(null, "广州市", "天河区");
        // With no province nothing is requested; the sleep and drain give a request time to
        // appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.asked.isEmpty());

        main = start("广东省", null, "天河区");
        // With no city the province 广东省 is loaded by its key.
        waitForWeather(main, 1);
        assertEquals(Arrays.asList("citykey=101280101"), api.asked);
    }
}
