/*
 * Exercises the weather SDK from the caller's side: each async task is started with a city id and
 * a language, its onPostExecute drops the result into the shared results list, and the inherited
 * first(results) hands back what arrived. Tests that call authorize() get parsed Weather or
 * WeatherMedia objects whose JSON parts, indexes and AQI bands are checked. The other tests check
 * the parse helpers, Weather.parseWeather and ZipStr directly. The results list is reused within a
 * test, so it is cleared before a second request in the same test.
 */
package cn.com.dallanor.api;

import static cn.com.dallanor.constants.Constants.Language.EN;
import static cn.com.dallanor.constants.Constants.Language.ZH_CN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.dallanor.SdkTestBase;
import cn.com.dallanor.util.ZipStr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WeatherSdkTest extends SdkTestBase {

    /**
     * Holds whatever each task's onPostExecute delivers, null included; JUnit builds a fresh test
     * object for each test method, so the list starts empty in every test.
     */
    private final List<Object> results = new ArrayList<Object>();

    /**
     * Fetches one city's weather in Chinese and returns the object given to onPostExecute, which
     * the first test expects to be null without a valid authorization.
     */
    private Weather weather(String cityId) throws Exception {
        new WeatherAsyncTask(context) {
            @Override
            protected void onPostExecute(Weather weather) {
                results.add(weather);
            }
        }.execute(cityId, ZH_CN);
        return (Weather) first(results);
    }

    /**
     * Like weather but for several ids in English; the list holds one Weather per id in the order
     * asked, or is null when any id is unknown.
     */
    private List<?> weathers(String... cityIds) throws Exception {
        new WeathersAsyncTask(context) {
            @Override
            protected void onPostExecute(List<Weather> weathers) {
                results.add(weathers);
            }
        }.execute(Arrays.asList(cityIds), EN);
        return (List<?>) first(results);
    }

    @Test
    public void withoutValidAuthorizationTheResultIsNull() throws Exception {
        assertNull(weather("101010100"));
        // Stores an expiration in the past in the SDK's authorization cache, so a cached entry
        // alone still leaves the result null.
        context.getSharedPreferences("chinaweather.authorize.cache", 0).edit().putString("expiration", "2015-01-01 00:00:00").commit();
        results.clear();
        assertNull(weather("101010100"));
    }

    @Test
    public void oneCityGivesItsPartsIndexesWordsAndAqiLevel() throws Exception {
        authorize();
        Weather w = weather("101010100");
        assertEquals("北京", w.getCityInfo().getString("c3"));
        assertEquals("08:00", w.getFactTime());
        assertEquals("晴", WeatherParseUtil.parseWeather(w.getWeatherFactInfo().getString("l5"), ZH_CN));
        assertEquals(7, w.getWeatherForecastInfo(0).length());
        assertEquals(2, w.getWarningInfo().length());
        assertEquals("北京市气象台发布大风蓝色预警信号", w.getWarningInfo().getJSONObject(0).getString("title"));
        JSONObject day2 = w.getWeatherForecastInfo(2).getJSONObject(0);
        assertEquals("-2|8", day2.getString("fc") + "|" + day2.getString("fd"));
        // i: co "2|3|3" ... ct "3|3|4", names and levels from assets/weather_inf.mp3
        JSONArray index = w.getIndexInfo(context, new String[] {"co", "cl", "ag", "ct"}, ZH_CN);
        // Four codes asked and four returned, so co, cl, ag and ct are all in the feed.
        assertEquals(4, index.length());
        JSONObject co = index.getJSONObject(0);
        assertEquals("co|舒适度指数|较舒适|较不舒适", co.getString("i1") + "|" + co.getString("i2") + "|"
                + co.getString("i4") + "|" + co.getString("i6"));
        assertEquals("早晚凉爽、舒适，午后偏热。", co.getString("i5"));
        // ct and uv are asked but only one entry comes back, so a code absent from the feed is
        // skipped rather than returned empty.
        JSONArray en = w.getIndexInfo(context, new String[] {"ct", "uv"}, EN);
        assertEquals(1, en.length());
        assertEquals("Cool|Cold", en.getJSONObject(0).getString("i4") + "|" + en.getJSONObject(0).getString("i8"));
        // k1 is passed as the AQI value string, and one band object comes back per value, here a
        // single one.
        JSONObject aqi = WeatherParseUtil.getAQILevelInf(context, w.getAirQualityInfo().getString("k1")).getJSONObject(0);
        assertEquals("二级|良|黄色", aqi.getString("level") + "|" + aqi.getString("level_in") + "|" + aqi.getString("color"));
    }

    @Test
    public void severalCitiesAreSplitInOrderAndAnUnknownOneFailsAll() throws Exception {
        authorize();
        List<?> list = weathers("101020100", "101280101");
        assertEquals(2, list.size());
        assertEquals("Shanghai", ((Weather) list.get(0)).getCityInfo().getString("c3"));
        assertEquals("Guangzhou", ((Weather) list.get(1)).getCityInfo().getString("c3"));
        results.clear();
        assertNull(weathers("101020100", "101999999"));
    }

    @Test
    public void mediaGivesCityRadarSatelliteAndVideo() throws Exception {
        authorize();
        new WeatherMediaAsyncTask(context) {
            @Override
            protected void onPostExecute(WeatherMedia media) {
                results.add(media);
            }
        }.execute("101020100", ZH_CN);
        WeatherMedia media = (WeatherMedia) first(results);
        assertEquals("101020100", media.getCityInfo().getString("c1"));
        assertEquals("上海雷达站", media.getRadarInfo().getString("r1"));
        assertEquals("华东地区", media.getSatelliteImageryInfo().getString("s1"));
        assertEquals("http://feed.skydata.example/video/101020100.mp4", media.getVideoInfo().getString("v2"));
    }

    @Test
    public void codesBecomeWordsUnknownOnesNull() {
        // Codes are split on | and translated one by one; an unknown code such as 77 becomes the
        // text null, and an empty input stays empty.
        assertEquals("晴|霾|null", WeatherParseUtil.parseWeather("00|53|77", ZH_CN));
        assertEquals("Sunny|Haze|null", WeatherParseUtil.parseWeather("00|53|77", EN));
        assertEquals("微风|11-12级", WeatherParseUtil.parseWindForce("0|9", ZH_CN));
        assertEquals("North|null", WeatherParseUtil.parseWindDirection("8|10", EN));
        assertEquals("", WeatherParseUtil.parseWeather("", ZH_CN));
    }

    @Test
    public void aqiLevelsFollowTheChinaBands() throws Exception {
        // Twelve values, two per band at its lower and upper edge (0 and 50, 51 and 100, up to 301
        // and 500), so each band word appears twice.
        JSONArray levels = WeatherParseUtil.getAQILevelInf(context, "0|50|51|100|101|150|151|200|201|300|301|500");
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < levels.length(); i++) {
            // i % 2 == 1 adds a comma after every second value, closing a pair; 0 and 50 give 优优
            // followed by a comma.
            words.append(levels.getJSONObject(i).getString("level_in")).append(i % 2 == 1 ? "," : "");
        }
        assertEquals("优优,良良,轻度污染轻度污染,中度污染中度污染,重度污染重度污染,严重污染严重污染,", words.toString());
        // Index 11 is the value 500, the top of the last band.
        assertEquals("#7E0023", levels.getJSONObject(11).getString("rgb"));
    }

    @Test
    public void dayArraysAreBoundedAndAdsKeepTheAskedOrder() throws Exception {
        // A feed with three t entries, no f part and two ads, written with unquoted keys and
        // single quotes, which org.json's lenient parser accepts.
        Weather w = Weather.parseWeather("{t:[{t1:'a'},{t1:'b'},{t1:'c'}],a:[{a1:'x'},{a1:'y'}]}");
        // Index 0 returns the whole t array, while 1 to 3 return that one day wrapped in an array,
        // so 3 gives the last entry c; 4, -1 and 8 fall outside and give null.
        assertEquals(3, w.getTimeInfo(0).length());
        assertEquals("c", w.getTimeInfo(3).getJSONObject(0).getString("t1"));
        assertNull(w.getTimeInfo(4));
        assertNull(w.getTimeInfo(-1));
        assertNull(w.getTimeInfo(8));
        // The feed has no f part, so every forecast day is null.
        assertNull(w.getWeatherForecastInfo(1));
        // Ads come back in the order of the ids asked, with an empty object for the unmatched z;
        // an empty request gives null.
        assertEquals("[{\"a1\":\"y\"},{},{\"a1\":\"x\"}]", w.getAdInfo(new String[] {"y", "z", "x"}).toString());
        assertNull(w.getAdInfo(new String[0]));
    }

    @Test
    public void zipStrRoundTripsAndSplitsByLengthn() throws Exception {
        // Six bytes for the two Chinese characters (three each in UTF-8), then three for abc.
        byte[] data = "晴天abc".getBytes("UTF-8");
        assertArrayEquals(data, ZipStr.uncompress(ZipStr.compress(data)));
        // The length list 6, 3 cuts the bytes into pieces of those sizes in order; the space after
        // the comma is tolerated.
        List<byte[]> parts = ZipStr.splitByte(data, "6, 3");
        assertEquals("晴天|abc", new String(parts.get(0), "UTF-8") + "|" + new String(parts.get(1), "UTF-8"));
    }
}
