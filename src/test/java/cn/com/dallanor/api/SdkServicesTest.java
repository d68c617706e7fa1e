/*
 * Robolectric tests that run the SDK's async tasks against the server started in SdkTestBase. Each
 * helper clears the shared results list, runs one task whose onPostExecute records its string, and
 * waits on the main looper for the first result. The tests cover climate history and the
 * unknown-city reply, news paging followed by an article fetch, the user-id fetch that comes
 * before an area lookup, and an error report arriving at the server with its fields.
 */
package cn.com.dallanor.api;

import static cn.com.dallanor.constants.Constants.Language.ZH_CN;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import cn.com.dallanor.SdkTestBase;
import cn.com.dallanor.util.UserIdUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.SkyApiHandler;

public class SdkServicesTest extends SdkTestBase {

    private final List<Object> results = new ArrayList<Object>();
    /**
     * The cast gives access to the request logs (geos, userIds, reports) that the assertions read.
     */
    private final SkyApiHandler api = (SkyApiHandler) server.host("api.skydata.example");

    private String climate(String cityId) throws Exception {
        // Clearing first matters because first returns element 0, which would otherwise still be
        // an earlier call's result.
        results.clear();
        new HistoryWeatherAsyncTask() {
            @Override
            protected void onPostExecute(String returnStr) {
                results.add(returnStr);
            }
        }.execute(cityId, ZH_CN);
        return (String) first(results);
    }

    private String news(boolean content, String page, String id) throws Exception {
        results.clear();
        if (content) {
            new NewsContentAsyncTask(context) {
                @Override
                protected void onPostExecute(String returnStr) {
                    results.add(returnStr);
                }
            }.execute(page, id);
        } else {
            new NewsListAsyncTask(context) {
                @Override
                protected void onPostExecute(String returnStr) {
                    results.add(returnStr);
                }
            }.execute(page, id);
        }
        return (String) first(results);
    }

    private JSONObject geo(String lon, String lat) throws Exception {
        results.clear();
        // Arguments are longitude, latitude, a null third value and "1". The reply is parsed as
        // JSON, so a null result makes this helper throw.
        new GeoAreaAsyncTask(context) {
            @Override
            protected void onPostExecute(String returnStr) {
                results.add(returnStr);
            }
        }.execute(lon, lat, null, "1");
        return new JSONObject((String) first(results));
    }

    @Test
    public void climateHistoryOfACity() throws Exception {
        JSONObject climate = new JSONObject(climate("101010100"));
        assertEquals("北京", climate.getString("c3"));
        // Index 6 is the seventh entry and must be month 7, so the months must come in calendar
        // order from January.
        JSONObject july = climate.getJSONArray("months").getJSONObject(6);
        assertEquals("7 30.9 21.4 185.2", july.getInt("month") + " " + july.getDouble("high") + " "
                + july.getDouble("low") + " " + july.getDouble("rain"));
        // An unknown city id yields the plain string "error" instead of JSON.
        assertEquals("error", climate("101999999"));
    }

    @Test
    public void newsListPagesThenContent() throws Exception {
        JSONObject page = new JSONObject(news(false, "weather", "1"));
        assertEquals(2, page.getInt("pages"));
        assertEquals(2, page.getJSONArray("list").length());
        // The id comes from page 2, so the article request depends on the list call having worked.
        String id = new JSONObject(news(false, "weather", "2")).getJSONArray("list").getJSONObject(0).getString("id");
        JSONObject article = new JSONObject(news(true, "weather", id));
        assertEquals("全国大部气温回升 春季踏青正当时", article.getString("title"));
        assertEquals("本周全国大部地区气温逐步回升，天气晴好，适宜户外踏青。", article.getString("text"));
    }

    /** No intact id known: neither in the cache nor in the file on external storage. */
    private void forgetUserId() {
        // A 5-digit id does not count as intact; the tests later wait until a 15-digit id replaces
        // it.
        context.getSharedPreferences("cache.local", Context.MODE_PRIVATE).edit().putString("user_id", "12345").commit();
        new File(Environment.getExternalStorageDirectory(), "weather/init.properties").delete();
    }

    @Test
    public void areaByCoordinatesFetchesAUserIdFirstAndKeepsA15DigitOne() throws Exception {
        forgetUserId();
        // The size is taken before the call, so geos().get(asked) is exactly this area request.
        int asked = api.geos().size();
        JSONObject area = geo("116.30", "39.96").getJSONObject("data");
        assertEquals("101010200 海淀", area.getString("areaId") + " " + area.getString("nameZh"));
        // The id fetch may finish after the area reply is posted, so this waits until the cached
        // id has 15 digits.
        await(() -> UserIdUtil.getUserId(context).length() == 15);
        String userId = UserIdUtil.getUserId(context);
        assertEquals(api.userIds().get(api.userIds().size() - 1), userId);
        // the area request waited for the fetch and carries its id
        assertEquals(userId, new JSONObject(api.geos().get(asked)).getString("userId"));

        // A second lookup with an intact id must not ask for a new one, so the count of issued ids
        // must stay the same.
        int issued = api.userIds().size();
        assertEquals("101280101", geo("113.3", "23.1").getJSONObject("data").getString("areaId"));
        assertEquals(userId, UserIdUtil.getUserId(context));
        assertEquals(issued, api.userIds().size());
    }

    @Test
    public void userIdAndAreaRequestsAtOnceBothSucceed() throws Exception {
        // Thirty rounds repeat the concurrent id fetch and area request, because their order can
        // differ from one run to the next.
        for (int round = 0; round < 30; round++) {
            forgetUserId();
            assertEquals("101010200", geo("116.30", "39.96").getJSONObject("data").getString("areaId"));
            await(() -> UserIdUtil.getUserId(context).length() == 15);
            assertEquals(15, UserIdUtil.getUserId(context).length());
        }
    }

    @Test
    public void errorReportIsHeldByTheServer() throws Exception {
        // A preset 15-digit id that the report must carry unchanged.
        context.getSharedPreferences("cache.local", Context.MODE_PRIVATE).edit().putString("user_id", "100000000000042").commit();
        // Of the seven arguments, the assertions below tie the first to osVersion, the second to
        // softVersion, the sixth to deviceInfo and the last to traceInfo.
        new ReportErrorAsyncTask(context) {
            @Override
            protected void onPostExecute(String returnStr) {
                results.add(returnStr);
            }
        }.execute("android_15", "1.0", "1", "p1", "s1", "robolectric", "java.lang.NullPointerException at Main.java:12");
        assertEquals("SUCCESS", new JSONObject((String) first(results)).getString("status"));
        // Reads the newest report the server logged, so reports from earlier tests do not affect
        // the check.
        JSONObject report = new JSONObject(api.reports().get(api.reports().size() - 1));
        assertEquals("100000000000042", report.getString("userId"));
        assertEquals("java.lang.NullPointerException at Main.java:12", report.getString("traceInfo"));
        assertEquals("android_15|1.0|robolectric", report.getString("osVersion") + "|" + report.getString("softVersion")
                + "|" + report.getString("deviceInfo"));
    }
}
