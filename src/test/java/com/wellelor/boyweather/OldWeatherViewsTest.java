/*
 * Feeds JsonParser each of its input shapes and checks the RealTimeInfo and WeatherInfo it builds.
 * The weatherinfo JSON goes through parserRealTime and parser. The city lookup answer goes through
 * parserWeather, which fetches the SDK feed from a local HTTP server and reports back through the
 * handler. Parsed results are stored with CityIdDBUtil and read back into inflated WeatherLayouts,
 * whose texts and day dialogs are checked. Work posted to the main looper only runs when await or
 * the test idles it, so any check on told or on a layout filled later comes after such a step.
 */
package com.wellelor.boyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.com.dallanor.util.DecStr;
import cn.com.dallanor.util.ZipStr;

import com.sun.net.httpserver.HttpServer;
import com.wellelor.boyweather.fragment.WeatherLayout;
import com.wellelor.boyweather.utils.CityIdDBUtil;
import com.wellelor.boyweather.utils.JsonParser;
import com.wellelor.boyweather.utils.Tools;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** JsonParser's three formats, and saved weather shown in WeatherLayouts. */
@RunWith(RobolectricTestRunner.class)
public class OldWeatherViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Database helper over the test application, shared by the parsers and the layout queries.
     */
    private final CityIdDBUtil db = new CityIdDBUtil(context);
    /**
     * Each message the handler receives, stored as its what and obj.
     */
    private final List<Object[]> told = new ArrayList<Object[]>();
    /**
     * Bound to the main looper, so messages reach told only when that looper is idled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            told.add(new Object[] {msg.what, msg.obj});
        }
    };

    /** The "weatherinfo" format, without the keys named in drop. */
    private static String weatherinfo(String city, String... drop) throws Exception {
        // Fixed current values, then five days built from i: day 1 gets temp 21℃~11℃, weather 晴1,
        // wind 南风1 and force 1级, day 5 gets 25℃~15℃, and the rest follow in step.
        JSONObject w = new JSONObject().put("city", city).put("temp", "21").put("WD", "南风")
                .put("WS", "2级").put("SD", "40%").put("time", "10:25").put("date_y", "2024年5月18日")
                .put("week", "星期六").put("index_d", "薄外套").put("index_ag", "不易发");
        for (int i = 1; i <= 5; i++) {
            w.put("temp" + i, (20 + i) + "℃~" + (10 + i) + "℃").put("weather" + i, "晴" + i)
                    .put("wind" + i, "南风" + i).put("fl" + i, i + "级");
        }
        // Keys are removed after everything is built, so a dropped key is simply absent from the
        // JSON.
        for (String key : drop) {
            w.remove(key);
        }
        return new JSONObject().put("weatherinfo", w).toString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 polls, 50 ms apart (about 10 s), idling the main looper each time; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private WeatherLayout inflate() {
        // Inflated without a parent; the layout's root is expected to be a WeatherLayout.
        return (WeatherLayout) LayoutInflater.from(context).inflate(R.layout.weather_main, null);
    }

    private static String text(WeatherLayout layout, int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherinfoFormatFillsRealTimeAndFiveDays() throws Exception {
        JsonParser parser = new JsonParser(context, db, handler);
        parser.parserRealTime(weatherinfo("北京"));
        parser.parser(weatherinfo("北京"));
        RealTimeInfo now = parser.getRealTimeInfo();
        // Wind joins WD, WS, 湿度 and SD; time gets 发布 appended and temp gets ℃.
        assertEquals(Arrays.asList("北京", "南风2级湿度40%", "10:25发布", "21℃"),
                Arrays.asList(now.city, now.wind, now.time, now.temp));
        WeatherInfo days = parser.getWeatherInfo();
        // date_y and week, joined by a space.
        assertEquals("2024年5月18日 星期六", days.weekDate);
        // Day 1 is labelled 今天 and later days take the weekdays following week, so 星期六 leads to
        // 星期日 through 星期三; each entry is label, newline, temperature range.
        assertEquals(Arrays.asList("今天\n21℃~11℃", "星期日\n22℃~12℃", "星期一\n23℃~13℃",
                "星期二\n24℃~14℃", "星期三\n25℃~15℃"), days.getTemps());
        assertEquals("风向：南风5", days.getWinds().get(4));
        assertEquals("风力：5级", days.getWindScales().get(4));
        assertEquals("穿衣指数：薄外套", days.getCy());
        assertEquals("过敏指数：不易发", days.getAg());
        // The weatherinfo format brings no comfort index, so co stays null.
        assertNull(days.getCo());
    }

    @Test
    public void missingTempDropsItsDayOrTheFirstThreeTogether() throws Exception {
        JsonParser parser = new JsonParser(context, db, handler);
        // Without temp4 the fourth day drops out of the temps, but day 5 keeps its own label, so
        // labels follow the day's number rather than its place in the list; weathers still has all
        // five.
        parser.parser(weatherinfo("北京", "temp4"));
        assertEquals(Arrays.asList("今天\n21℃~11℃", "星期日\n22℃~12℃", "星期一\n23℃~13℃",
                "星期三\n25℃~15℃"), parser.getWeatherInfo().getTemps());
        assertEquals(5, parser.getWeatherInfo().getWeathers().size());

        // Without temp2, days 2 and 3 both drop out, leaving today, 星期二 and 星期三.
        parser.parser(weatherinfo("北京", "temp2"));
        assertEquals(Arrays.asList("今天\n21℃~11℃", "星期二\n24℃~14℃", "星期三\n25℃~15℃"),
                parser.getWeatherInfo().getTemps());
    }

    @Test
    public void apiFormatFetchesSdkWeatherSavesCityAndTellsHandler() throws Exception {
        // Behind the SDK's expiry check: an authorization is already cached.
        context.getSharedPreferences("chinaweather.authorize.cache", 0).edit()
                .putString("expiration", "2099-12-31 23:59:59").putString("upload", "uk").commit();
        // Seven forecast days; day 1 has empty fa and fc. For day i, fc is 1 followed by i and fd
        // is 2 followed by i, so day 0 has 10 and 20.
        JSONArray f1 = new JSONArray();
        for (int i = 0; i < 7; i++) {
            f1.put(new JSONObject().put("fa", i == 1 ? "" : "01").put("fb", "07")
                    .put("fc", i == 1 ? "" : "1" + i).put("fd", "2" + i).put("fe", "4").put("fg", "1"));
        }
        // The JSON text as UTF-8 is compressed with ZipStr and then encrypted with DecStr, so the
        // SDK must decrypt and uncompress it before parsing.
        final byte[] feed = DecStr.encrypt(ZipStr.compress(new JSONObject()
                .put("t", new JSONArray().put(new JSONObject().put("t1", "20240518").put("t4", "星期六")))
                .put("c", new JSONObject().put("c1", "101010200").put("c3", "海淀"))
                .put("l", new JSONObject().put("l1", "20|23").put("l2", "40").put("l3", "4")
                        .put("l4", "1").put("l5", "01|00").put("l7", "10:00"))
                .put("f", new JSONObject().put("f0", "201405180800").put("f1", f1))
                .put("i", new JSONObject().put("co", "1").put("cl", "2").put("ag", "3").put("ct", "4"))
                .put("w", new JSONArray()).toString().getBytes("UTF-8")));
        // What the stand-in's feed.skydata.example handler serves, in a few lines.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // Serves the feed for city 101010200 under the zh_cn path, on local port 80.
        server.createContext("/cwapidata/zh_cn/101010200.html", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
        final JsonParser parser = new JsonParser(context, db, handler);
        try {
            // A SUCCESS answer supplies nameZh and areaId as city and id; the fetch then runs in
            // the background and ends by messaging the handler.
            parser.parserWeather("{\"status\":\"SUCCESS\",\"data\":{\"nameZh\":\"海淀\",\"areaId\":\"101010200\"}}",
                    true, null, null);
            await(() -> !told.isEmpty());
        } finally {
            // Stopped in finally so the port is freed even when the wait fails.
            server.stop(0);
        }
        // The first message's what is Tools.TYPE and its obj is the city id.
        assertEquals(Arrays.asList(Tools.TYPE, "101010200"), Arrays.asList(told.get(0)));
        assertEquals("海淀", db.queryLocationName());
        RealTimeInfo now = parser.getRealTimeInfo();
        assertEquals(Arrays.asList("海淀", "101010200", "晴", "南风3-4级湿度40%", "23℃", "10:00发布"),
                Arrays.asList(now.city, now.cityId, now.weather, now.wind, now.temp, now.time));
        WeatherInfo days = parser.getWeatherInfo();
        // t1 in yyyyMMdd form becomes a zero-padded year, month and day, followed by t4.
        assertEquals("2024年05月18日 星期六", days.weekDate);
        // Only the first five of the seven days appear, each as fd℃~fc℃, so day 0 gives 20℃~10℃;
        // day 1, with fc empty, shows only fd as 白天21℃.
        assertEquals(Arrays.asList("今天\n20℃~10℃", "星期日\n白天21℃", "星期一\n22℃~12℃",
                "星期二\n23℃~13℃", "星期三\n24℃~14℃"), days.getTemps());
        // Day 1 has an empty fa, and its word differs from the other four.
        assertEquals(Arrays.asList("多云", "小雨", "多云", "多云", "多云"), days.getWeathers());
        assertEquals("风向：南风", days.getWinds().get(0));
        assertEquals("风力：3-4级", days.getWindScales().get(0));
    }

    @Test
    public void apiFormatWithoutSuccessSetsNoCity() throws Exception {
        JsonParser parser = new JsonParser(context, db, handler);
        // FAIL sets no city or id, and nothing is fetched.
        parser.parserWeather("{\"status\":\"FAIL\",\"data\":{\"nameZh\":\"海淀\",\"areaId\":\"101010200\"}}",
                true, null, null);
        assertNull(parser.getCity());
        assertNull(parser.getId());
        assertNull(parser.getRealTimeInfo().city);
        // Waits and idles once, so a message sent anyway would have reached told.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told.isEmpty());
        assertNull(parser.getWeatherInfo());
    }

    @Test
    public void savedWeatherShownInLayoutsAndADayTapShowsItsDialog() throws Exception {
        JsonParser parser = new JsonParser(context, db, handler);
        for (String city : new String[] {"北京", "上海"}) {
            // Each city is inserted with its id before db.update stores the parsed results for it.
            db.insertLocation(city, city.equals("北京") ? "101010100" : "101020100", "");
            parser.parserRealTime(weatherinfo(city));
            parser.parser(weatherinfo(city));
            db.update(parser.getRealTimeInfo(), parser.getWeatherInfo());
        }
        final ArrayList<WeatherLayout> layouts = new ArrayList<WeatherLayout>(Arrays.asList(inflate(), inflate()));
        // Fills the layouts in the order the cities were inserted.
        db.query(layouts);
        assertEquals("北京", layouts.get(0).getCity());
        assertEquals("上海", layouts.get(1).getCity());
        assertEquals(Arrays.asList("21℃", "南风2级湿度40%", "2024年5月18日 星期六", "10:25发布", "星期三\n25℃~15℃"),
                Arrays.asList(text(layouts.get(1), R.id.current_degree), text(layouts.get(1), R.id.txt_current_info),
                        text(layouts.get(1), R.id.txt_current_date), text(layouts.get(1), R.id.txt_release_time),
                        text(layouts.get(1), R.id.txt_index_5)));
        assertEquals("晴1", text(layouts.get(1), R.id.txt_weather));

        // Tapping a day opens a dialog titled with the city; its message joins that day's label
        // and temperature, weather, wind and force with newlines.
        layouts.get(0).findViewById(R.id.txt_index_2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("北京", shadowOf(dialog).getTitle());
        assertEquals("星期日\n22℃~12℃\n晴2\n风向：南风2\n风力：2级", shadowOf(dialog).getMessage());

        // Puts 北京 into the layout at index 1; that happens later on the main looper, hence the
        // wait.
        db.queryCurrent(layouts, "北京", 1);
        await(() -> "北京".equals(layouts.get(1).getCity()));
    }

    @Test
    public void fourDayForecastStillBinds() throws Exception {
        JsonParser parser = new JsonParser(context, db, handler);
        parser.parserRealTime(weatherinfo("北京"));
        parser.parser(weatherinfo("北京", "temp4"));
        WeatherLayout layout = inflate();
        // Four temps bind to the first four day views, so day 5's view stays empty.
        layout.setWeather(parser.getRealTimeInfo(), parser.getWeatherInfo());
        assertEquals("星期三\n25℃~15℃", text(layout, R.id.txt_index_4));
        assertEquals("", text(layout, R.id.txt_index_5));
        // Tapping the empty day opens no dialog.
        layout.findViewById(R.id.txt_index_5).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void missingWeekLeavesDaysUnlabelledAndMissingWeatherinfoSetsNothing() throws Exception {
        JsonParser parser = new JsonParser(context, db, handler);
        // Without weatherinfo the parser leaves its WeatherInfo null.
        parser.parser("{}");
        assertNull(parser.getWeatherInfo());
        // Without week only day 1 keeps a label; the other days show the bare temperature range,
        // with no newline.
        parser.parser(weatherinfo("北京", "week"));
        assertEquals(Arrays.asList("今天\n21℃~11℃", "22℃~12℃", "23℃~13℃", "24℃~14℃", "25℃~15℃"),
                parser.getWeatherInfo().getTemps());
    }
}
