/*
 * Checks the air quality, alarm, index and forecast screens, and the About screen, under
 * Robolectric. A fixed XML reply is turned into JSON with XmlToJson and parsed through ParserJson
 * into a RespBean. Each screen then gets its part of that bean as a Serializable extra, which is
 * round-tripped through a Parcel before the activity is built. Every data screen is also opened
 * without an extra: its text views must then be empty and its lists must have no rows.
 */
package com.wellelor.boyweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.beans.FirstBean;
import com.wellelor.boyweather.beans.RespBean;
import com.wellelor.boyweather.utils.ParserJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.Arrays;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

/** The four "more" screens (with a reply's data as MainActivity hands it, and empty) and About. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Two weather and two zhishu elements, so XmlToJson turns each group into an array that the
     * bean lists can take; environment and alarm each carry their own suggest and time.
     */
    private static final String REPLY = "<resp><city>海淀</city><wendu>21</wendu>"
            + "<environment><aqi>75</aqi><pm25>50</pm25><pm10>80</pm10><so2>5</so2><co>1</co><o3>40</o3>"
            + "<no2>30</no2><quality>良</quality><MajorPollutants>PM10</MajorPollutants>"
            + "<suggest>少外出</suggest><time>10:00</time></environment>"
            + "<alarm><alarmType>暴雨</alarmType><alarmDegree>黄色</alarmDegree><alarmText>暴雨黄色预警</alarmText>"
            + "<alarm_details>详情</alarm_details><standard>标准</standard><suggest>防御</suggest>"
            + "<time>09:00</time></alarm>"
            + "<forecast><weather><date>15日星期一</date><high>高温 28℃</high><low>低温 18℃</low>"
            + "<day><type>晴</type><fengxiang>南风</fengxiang><fengli>3级</fengli></day>"
            + "<night><type>多云</type><fengxiang>北风</fengxiang><fengli>2级</fengli></night></weather>"
            + "<weather><date>16日星期二</date><high>高温 26℃</high><low>低温 17℃</low>"
            + "<day><type>阴</type><fengxiang>东风</fengxiang><fengli>1级</fengli></day>"
            + "<night><type>小雨</type><fengxiang>西风</fengxiang><fengli>2级</fengli></night></weather></forecast>"
            + "<zhishus><zhishu><name>紫外线</name><value>强</value><detail>涂防晒</detail></zhishu>"
            + "<zhishu><name>穿衣</name><value>薄</value><detail>短袖</detail></zhishu></zhishus></resp>";

    /** The reply read as MainActivity reads it (XML to JSON, then Gson). */
    private static RespBean reply(String xml) {
        // The JSON is rooted at resp, so it is parsed as FirstBean and unwrapped with getResp.
        return ParserJson.fromJson(new XmlToJson.Builder(xml).build().toJson().toString(), FirstBean.class).getResp();
    }

    /** Started as MainActivity starts it: the extra goes through a Parcel. */
    private static <T extends Activity> T open(Class<T> screen, String key, Serializable extra) {
        Intent intent = new Intent();
        // With a null extra no key is put, so the screen sees the extra as absent rather than
        // present with a null value.
        if (extra != null) {
            intent.putExtra(key, extra);
        }
        Parcel parcel = Parcel.obtain();
        // Writing and re-reading the intent serializes the extra, so the screen gets a copy made
        // from the bytes, and a bean that cannot be serialized fails here.
        intent.writeToParcel(parcel, 0);
        // The read must start from position 0; after writing, the position sits at the end of the
        // data.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row view at that position from the list's adapter and reads one of its text
     * views.
     */
    private static String row(Activity activity, int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.common_list_view);
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int count(Activity activity) {
        return ((ListView) activity.findViewById(R.id.common_list_view)).getAdapter().getCount();
    }

    @Test
    public void airQualityShowsTheReplyAndHidesAnEmptyPollutant() {
        Activity air = open(AirQualityActivity.class, "air", reply(REPLY).getEnvironment());
        // Each value is shown after a label, for example aqi 75 becomes "空气指数：75".
        assertEquals("空气指数：75", text(air, R.id.air_aqi));
        assertEquals("空气质量：良", text(air, R.id.air_quality));
        assertEquals("主要污染物：PM10", text(air, R.id.air_major_pollutants));
        assertEquals("PM2.5：50", text(air, R.id.air_pm25));
        assertEquals("二氧化氮：30", text(air, R.id.air_no2));
        assertEquals("少外出", text(air, R.id.air_alert));
        assertEquals("更新时间：10:00", text(air, R.id.air_update_time));

        // An empty MajorPollutants element must hide that line instead of showing an empty label.
        String noPollutant = REPLY.replace("<MajorPollutants>PM10</MajorPollutants>", "<MajorPollutants></MajorPollutants>");
        air = open(AirQualityActivity.class, "air", reply(noPollutant).getEnvironment());
        assertEquals(View.GONE, air.findViewById(R.id.air_major_pollutants).getVisibility());

        air = open(AirQualityActivity.class, "air", null);
        assertEquals("", text(air, R.id.air_aqi));
    }

    @Test
    public void alarmShowsTheReply() {
        Activity alarm = open(AlarmActivity.class, "alarm", reply(REPLY).getAlarm());
        // Degree and type are joined: 黄色 and 暴雨 give "黄色预警：暴雨".
        assertEquals("黄色预警：暴雨", text(alarm, R.id.alarm_type));
        assertEquals("暴雨黄色预警", text(alarm, R.id.alarm_text));
        assertEquals("详情", text(alarm, R.id.alarm_details));
        assertEquals("标准", text(alarm, R.id.alarm_standard));
        assertEquals("防御", text(alarm, R.id.alarm_suggest));
        assertEquals("发布时间：09:00", text(alarm, R.id.alarm_time));

        alarm = open(AlarmActivity.class, "alarm", null);
        assertEquals("", text(alarm, R.id.alarm_type));
    }

    @Test
    public void indexListShowsEachZhishu() {
        Activity index = open(IndexActivity.class, "zhishu", reply(REPLY).getZhishus());
        assertEquals(2, count(index));
        // Row 1 is the second zhishu; its name and value are joined as "穿衣：薄" and its detail goes
        // to index_alert.
        assertEquals("穿衣：薄", row(index, 1, R.id.index_name));
        assertEquals("短袖", row(index, 1, R.id.index_alert));

        assertEquals(0, count(open(IndexActivity.class, "zhishu", null)));
    }

    @Test
    public void forecastListShowsEachDay() {
        Activity weather = open(WeatherActivity.class, "weather", reply(REPLY).getForecast());
        assertEquals(2, count(weather));
        assertEquals("16日星期二", row(weather, 1, R.id.weather_date));
        // The second day's low and high are shown low first, joined by "，"; the day line is type,
        // then wind direction with wind force, as in "阴，东风1级".
        assertEquals("低温 17℃，高温 26℃", row(weather, 1, R.id.weather_temp));
        assertEquals("白天：阴，东风1级", row(weather, 1, R.id.weather_day_basic));
        assertEquals("夜间：小雨，西风2级", row(weather, 1, R.id.weather_night_basic));

        assertEquals(0, count(open(WeatherActivity.class, "weather", null)));
    }

    @Test
    public void aboutShowsItsTexts() {
        // Every listed string resource must appear somewhere in the one content text.
        Activity about = Robolectric.buildActivity(BaoyiApp_About.class).setup().get();
        String shown = text(about, R.id.baoyiapp_about_content);
        for (int id : Arrays.asList(R.string.menu_name, R.string.baoyiapp_name, R.string.baoyiapp_version,
                R.string.baoyiapp_date, R.string.baoyiapp_make, R.string.baoyiapp_alert, R.string.baoyiapp_phone,
                R.string.baoyiapp_weibo, R.string.baoyiapp_wechat, R.string.baoyiapp_website)) {
            assertTrue(shown.contains(about.getString(id)));
        }
    }
}
