/*
 * Turns weather JSON into a RealTimeInfo (current conditions) and a WeatherInfo (date, index texts
 * and a five-day forecast). parserWeather takes the city and id either from a JSON status/data
 * envelope or from its arguments, then starts a WeatherAsyncTask. That task's onPostExecute fills
 * both objects and calls refresh, which stores the city in CityIdDBUtil and starts a background
 * refresh with the handler. parser and parserRealTime read a different payload with a
 * "weatherinfo" object. Results are read through the getters; after parserWeather, WeatherInfo
 * changes only when the task finishes.
 */
package com.wellelor.boyweather.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import cn.com.dallanor.api.Weather;
import cn.com.dallanor.api.WeatherAsyncTask;
import cn.com.dallanor.constants.Constants;

import com.wellelor.boyweather.R;
import com.wellelor.boyweather.RealTimeInfo;
import com.wellelor.boyweather.WeatherInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private static final int DAYS = 7;

    private Context mContext;

    /**
     * Receives the city name and id in refresh each time a refresh is started.
     */
    private CityIdDBUtil mCityDb;

    /**
     * Handed to Tools.refresh, which runs on the thread that refresh starts.
     */
    private Handler mHandler;

    /**
     * Replaced with a new object on each parser call and each async result. getWeatherInfo returns
     * null until one of them has run.
     */
    private WeatherInfo mWeatherInfo;

    /**
     * The same four list instances are used by parser and parseForecast. They are emptied and
     * refilled on each parse and then passed to the WeatherInfo setters.
     */
    private ArrayList<String> mTempCache = new ArrayList<String>();

    private ArrayList<String> mWeatherCache = new ArrayList<String>();

    private ArrayList<String> mWindCache = new ArrayList<String>();

    private ArrayList<String> mWindScaleCache = new ArrayList<String>();


    /**
     * Set by parserWeather and read by refresh and getCity. The other parse methods never change
     * it.
     */
    private String mCity;

    private String mId;

    private SharedPreferences mWeatherSharedPreferences;


    public JsonParser(Context context, CityIdDBUtil db, Handler handler) {
        this.mContext = context;
        this.mCityDb = db;
        this.mHandler = handler;
        // Mode 0 is Context.MODE_PRIVATE.
        this.mWeatherSharedPreferences = context.getSharedPreferences("weather_info", 0);
    }

    public String getCity() {
        return mCity;
    }

    public String getId() {
        return mId;
    }


    private RealTimeInfo mRealTimeInfo;

    /**
     * 解析实时天气。
     *
     * @param data 解析的数据
     * @param isHttpApi 是否采用WHTTP ApI方式
     * @param cityID 城市ID
     * @param cityName 城市名字
     * @see #parserRealTime(String)
     */
    public void parserWeather(String data, boolean isHttpApi, String cityID, String cityName) {
        try {
            // Replaced before the status check, so a failed envelope still leaves an empty
            // RealTimeInfo in place of the old one.
            mRealTimeInfo = new RealTimeInfo();
            if (isHttpApi) {
                JSONObject jsonObject = new JSONObject(data);
                // Any status other than "SUCCESS" returns without starting the fetch, so mCity and
                // mId keep their previous values. A missing "status" key throws a JSONException,
                // which is caught at the end of this method.
                if(!"SUCCESS".equals(jsonObject.getString("status"))){
                    return;
                }
                // The city fields sit inside the envelope's "data" object, not at its top level.
                jsonObject = jsonObject.getJSONObject("data");

                mCity = jsonObject.getString("nameZh");
                mRealTimeInfo.setCity(mCity);

                mId = jsonObject.getString("areaId");
                mRealTimeInfo.setCityId(mId);

            } else {
                // The non-HTTP path trusts the caller's name and id as given. A null cityID
                // reaches execute and later makes refresh do nothing.
                mCity = cityName;
                mId = cityID;
                mRealTimeInfo.setCity(mCity);
                mRealTimeInfo.setCityId(mId);
            }

            // The fetch runs in the background for mId in the ZH_CN language, and onPostExecute
            // runs afterwards. The helper methods below write into the outer instance's fields.
            new WeatherAsyncTask(mContext) {
                private String nightTemp;
                private String dayTemp;
                private String dayWeather;
                private String nightWeather;

                @Override
                protected void onPostExecute(Weather weatherInfo) {
                    // A failed fetch leaves mWeatherInfo as it was and skips refresh.
                    if (weatherInfo == null) {
                        return;
                    }

                    // The current realtime conditions go into mRealTimeInfo, which was created
                    // synchronously before the task started.
                    mWeatherInfo = new WeatherInfo();
                    parseRealTimeInfo(weatherInfo.getWeatherFactInfo());

                    // If this date block fails to parse, weekStr stays null and parseForecast
                    // receives null, so the days after today go unlabelled.
                    JSONArray jsonArray = weatherInfo.getTimeInfo(1);
                    // Returning here or at the null check below skips refresh, and getWeatherInfo
                    // then exposes a WeatherInfo that was only partly filled.
                    if (jsonArray == null) {
                        return;
                    }
                    JSONObject jsonObject;
                    String weekStr = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(0);
                        if (jsonObject == null) {
                            return;
                        }
                        // "t4" holds the weekday name, which parserWeek later matches against
                        // Weeks. "t1" is formatted by Tools.getTime into the date part of the
                        // label.
                        weekStr = jsonObject.getString("t4");
                        mWeatherInfo.setWeekDate(
                                Tools.getTime(jsonObject.getString("t1")) + " " + weekStr);
                        Log.d("TAG",
                                Tools.getTime(jsonObject.getString("t1")) + "," + jsonObject
                                        .getString("t4"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // parseIndexInfo reads the result by position: 0 to Co, 1 to Cl, 2 to Ag and 3
                    // to Cy, matching the order of these keys.
                    String[] keys = {"co", "cl", "ag", "ct"};
                    jsonArray = weatherInfo.getIndexInfo(mContext, keys, Constants.Language.ZH_CN);

                    parseIndexInfo(jsonArray);

                    jsonArray = weatherInfo.getWeatherForecastInfo(0);
                    parseForecast(jsonArray, weekStr);

                    // Reached only after the time block was present. A null forecast or index
                    // array still lets the refresh happen.
                    refresh();
                }


                // Prefixes each entry's "i5" text with a localized label. One try block wraps all
                // four steps, so a missing entry or key stops the later setters. For example,
                // fewer than four entries means Cy is never set.
                private void parseIndexInfo(JSONArray jsonArray) {
                    if (jsonArray == null) {
                        return;
                    }

                    try {
                        String coDesc = jsonArray.getJSONObject(0).getString("i5");
                        mWeatherInfo.setCo(
                                mContext.getResources().getString(R.string.str_co) + coDesc);

                        String clDesc = jsonArray.getJSONObject(1).getString("i5");
                        mWeatherInfo.setCl(
                                mContext.getResources().getString(R.string.str_cl) + clDesc);

                        String agDesc = jsonArray.getJSONObject(2).getString("i5");
                        mWeatherInfo.setAg(
                                mContext.getResources().getString(R.string.str_ag) + agDesc);


                        String cySuggest = jsonArray.getJSONObject(3).getString("i5");
                        mWeatherInfo.setCy(
                                mContext.getResources().getString(R.string.str_cy) + cySuggest);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Fills the four caches for exactly five days and hands them to WeatherInfo. With
                // fewer than five entries, the lists are cleared but the setters are not called,
                // so WeatherInfo keeps whatever lists it already had.
                private void parseForecast(JSONArray jsonArray, String week) {
                    if (jsonArray == null) {
                        return;
                    }
                    try {
                        if (!mTempCache.isEmpty() || !mWeatherCache.isEmpty() || !mWindCache
                                .isEmpty() || !mWindScaleCache.isEmpty()) {
                            mTempCache.clear();
                            mWeatherCache.clear();
                            mWindCache.clear();
                            mWindScaleCache.clear();
                        }

                        // weeks[0] is today, and weeks[1..4] are the following weekdays, which
                        // prefix only the temperature strings.
                        String[] weeks = parserWeek(week);
                        if (jsonArray.length() >= 5) {
                            for (int i = 0; i < 5; i++) {
                                // A null day stops the loop without calling the setters, leaving
                                // the caches partly filled.
                                if (jsonArray.isNull(i)) {
                                    return;
                                }

                                JSONObject jsonObject;
                                jsonObject = jsonArray.getJSONObject(i);

                                // These task fields only carry values within one loop pass, so the
                                // emptiness checks can test them.
                                nightTemp = jsonObject.getString("fc");//夜间气温
                                dayTemp = jsonObject.getString("fd");//白天气温
                                dayWeather = jsonObject.getString("fa");//白天天气状况
                                nightWeather = jsonObject.getString("fb");//夜间天气状况

                                // When the night value is empty, only the day temperature is shown
                                // after the str_c_pm label. Otherwise it is day~night. For
                                // example, fd "25" and fc "18" give weeks[i] + "25" + str_c +
                                // "~18" + str_c.
                                if ("".equals(nightTemp) && !"".equals(dayTemp)) {
                                    mTempCache.add(weeks[i] + mContext.getResources()
                                            .getString(R.string.str_c_pm) + jsonObject
                                            .getString("fd") + mContext.getResources()
                                            .getString(R.string.str_c));
                                } else {
                                    mTempCache.add(weeks[i] + jsonObject.getString("fd") + mContext
                                            .getResources().getString(R.string.str_c) + "~"
                                            + jsonObject.getString("fc") + mContext.getResources()
                                            .getString(R.string.str_c));
                                }
                                // The night condition code is used only when the day code is empty
                                // and the night code is not. Tools.parseWeather turns the code
                                // into text.
                                if ("".equals(dayWeather) && !"".equals(nightWeather)) {
                                    mWeatherCache.add(
                                            Tools.parseWeather(jsonObject.getString("fb")));
                                } else {
                                    mWeatherCache.add(
                                            Tools.parseWeather(jsonObject.getString("fa")));
                                }
                                // "fe" is the wind direction code and "fg" the wind force code.
                                // Each is converted by Tools and given a localized prefix.
                                mWindCache.add(
                                        mContext.getString(R.string.str_wind_describe) + Tools
                                                .parseWindDirection(jsonObject.getString("fe")));

                                mWindScaleCache
                                        .add(mContext.getString(R.string.str_fl) + Tools
                                                .parseWindForce(jsonObject.getString("fg")));
                            }
                            mWeatherInfo.setTemps(mTempCache);
                            mWeatherInfo.setWeathers(mWeatherCache);
                            mWeatherInfo.setWinds(mWindCache);
                            mWeatherInfo.setWindScales(mWindScaleCache);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Each of l1 to l5 may hold several '|'-separated readings, and only the last
                // segment is used. For example, "20|22|23" gives "23". A failure on any key stops
                // the remaining setters, though the time may already be set.
                private void parseRealTimeInfo(JSONObject weatherFactInfo) {
                    if (weatherFactInfo == null) {
                        return;
                    }
                    try {

                        mRealTimeInfo.setTime(weatherFactInfo.getString("l7") + mContext
                                .getResources().getString(R.string.str_show));
                        // trim comes before split, so a trailing space cannot turn into a final
                        // segment of blank text.
                        String[] windDirection = weatherFactInfo.getString("l3").trim()
                                .split("\\|");
                        String[] windScale = weatherFactInfo.getString("l4").trim().split("\\|");
                        String[] temp = weatherFactInfo.getString("l1").trim().split("\\|");
                        String[] humidity = weatherFactInfo.getString("l2").trim().split("\\|");
                        String[] weather = weatherFactInfo.getString("l5").trim().split("\\|");
                        // The wind text is direction, then force, then the str_sd label, then the
                        // humidity and "%".
                        mRealTimeInfo
                                .setWeather(Tools.parseWeather(weather[weather.length - 1]));
                        mRealTimeInfo.setWind(
                                Tools.parseWindDirection(windDirection[windDirection.length - 1]) +
                                        Tools.parseWindForce(
                                                windScale[windScale.length - 1]) + mContext
                                        .getResources().getString(R.string.str_sd) + humidity[
                                        humidity.length - 1] + "%");

                        mRealTimeInfo.setTemp(
                                temp[temp.length - 1] + mContext.getResources().getString(
                                        R.string.str_c));

                        Log.d("TAG", mRealTimeInfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute(mId, Constants.Language.ZH_CN);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing while no id has been parsed. Called at the end of a successful async result,
     * and also callable directly.
     */
    public void refresh() {
        if (mId != null) {
            //将刷新的成功的ID保存到数据库
            mCityDb.insertLocation(mCity, mId, "");
            // The stored location has an empty third argument. The refresh work runs on a new
            // plain thread and reports through mHandler.
            new Thread(Tools.refresh(mId, mHandler)).start();
            Log.d("mCityID", mId == null ? "no ID" : mId);
        }
    }

    /**
     * 解析实时天气。
     *
     * @param data 解析的数据
     * @see #parserWeather(String, boolean, String, String)
     */
    public void parserRealTime(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // If "weatherinfo" is missing, this throws before mRealTimeInfo is replaced, so the
            // previous object stays.
            jsonObject = jsonObject.getJSONObject("weatherinfo");

            // No weather condition or city id is set on this path. A missing key stops the later
            // setters but keeps the new object.
            mRealTimeInfo = new RealTimeInfo();
            mRealTimeInfo.setCity(jsonObject.getString("city"));
            // The wind text is WD + WS + the str_sd label + SD, with no "%" appended, unlike
            // parseRealTimeInfo.
            mRealTimeInfo.setWind(jsonObject.getString("WD") + jsonObject.getString("WS") + mContext
                    .getResources().getString(R.string.str_sd) + jsonObject.getString("SD"));
            mRealTimeInfo.setTime(
                    jsonObject.getString("time") + mContext.getResources().getString(R.string.str_show));

            mRealTimeInfo.setTemp(
                    jsonObject.getString("temp") + mContext.getResources().getString(R.string.str_c));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a single "weatherinfo" object holding keyed fields for up to five days. Each index
     * field is in its own try block, so one missing key loses only that field.
     */
    public void parser(String data) {
        JSONObject jsonObject = null;
        String week = null;
        try {
            // If this line fails, jsonObject stays null and the method returns below. In that case
            // mWeatherInfo is not replaced.
            jsonObject = new JSONObject(data).getJSONObject("weatherinfo");

            mWeatherInfo = new WeatherInfo();

            // A missing "week" leaves week null, so parserWeek returns "today" and four empty
            // labels.
            week = jsonObject.getString("week");

            mWeatherInfo.setWeekDate(jsonObject.getString("date_y") + " " + week);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        // A missing "index_ag" key or label resource skips only this setter.
        try {
            mWeatherInfo.setAg(
                    mContext.getResources().getString(R.string.str_ag) + jsonObject.getString
                            ("index_ag"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mWeatherInfo.setCl(
                    mContext.getResources().getString(R.string.str_cl) + jsonObject.getString
                            ("index_cl"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mWeatherInfo.setCo(
                    mContext.getResources().getString(R.string.str_co) + jsonObject.getString
                            ("index_co"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mWeatherInfo.setCy(
                    mContext.getResources().getString(R.string.str_cy) + jsonObject.getString
                            ("index_d"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mWeatherInfo.setCy48(
                    mContext.getResources().getString(R.string.str_48cy) + jsonObject.getString
                            ("index48_d"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mWeatherInfo.setLs(
                    mContext.getResources().getString(R.string.str_ls) + jsonObject.getString
                            ("index_ls"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mWeatherInfo.setUv(
                    mContext.getResources().getString(R.string.str_uv) + jsonObject.getString
                            ("index_uv"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mWeatherInfo.setUv48(
                    mContext.getResources().getString(R.string.str_48uv) + jsonObject.getString
                            ("index48_uv"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The day labels are stored only in the temperature strings. weeks[3] and weeks[4] stay
        // tied to temp4 and temp5 even if the first group fails.
        if (!mTempCache.isEmpty()) {
            mTempCache.clear();
        }
        String[] weeks = parserWeek(week);


        // temp1 to temp3 share one try block, so a missing temp1 also skips temp2 and temp3. temp4
        // and temp5 are tried on their own.
        try {
            mTempCache.add(weeks[0] + jsonObject.getString("temp1"));
            mTempCache.add(weeks[1] + jsonObject.getString("temp2"));
            mTempCache.add(weeks[2] + jsonObject.getString("temp3"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mTempCache.add(weeks[3] + jsonObject.getString("temp4"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mTempCache.add(weeks[4] + jsonObject.getString("temp5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWeatherInfo.setTemps(mTempCache);

        // Conditions are stored as raw text here, while parseForecast converts codes through
        // Tools.parseWeather.
        if (!mWeatherCache.isEmpty()) {
            mWeatherCache.clear();
        }
        try {
            mWeatherCache.add(jsonObject.getString("weather1"));
            mWeatherCache.add(jsonObject.getString("weather2"));
            mWeatherCache.add(jsonObject.getString("weather3"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mWeatherCache.add(jsonObject.getString("weather4"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mWeatherCache.add(jsonObject.getString("weather5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWeatherInfo.setWeathers(mWeatherCache);

        // The same grouping as temperatures applies: keys 1 to 3 together, then 4 and 5 each on
        // their own.
        if (!mWindCache.isEmpty()) {
            mWindCache.clear();
        }
        try {
            mWindCache.add(mContext.getString(R.string.str_wind_describe) + jsonObject.getString(
                    "wind1"));
            mWindCache.add(mContext.getString(R.string.str_wind_describe) + jsonObject.getString(
                    "wind2"));
            mWindCache.add(mContext.getString(R.string.str_wind_describe) + jsonObject.getString(
                    "wind3"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mWindCache.add(mContext.getString(R.string.str_wind_describe) + jsonObject.getString(
                    "wind4"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mWindCache.add(mContext.getString(R.string.str_wind_describe) + jsonObject.getString(
                    "wind5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWeatherInfo.setWinds(mWindCache);

        // The wind force keys "fl1" to "fl5" follow the same grouping and get the str_fl prefix.
        if (!mWindScaleCache.isEmpty()) {
            mWindScaleCache.clear();
        }

        try {
            mWindScaleCache.add(mContext.getString(R.string.str_fl) + jsonObject.getString("fl1"));
            mWindScaleCache.add(mContext.getString(R.string.str_fl) + jsonObject.getString("fl2"));
            mWindScaleCache.add(mContext.getString(R.string.str_fl) + jsonObject.getString("fl3"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mWindScaleCache.add(mContext.getString(R.string.str_fl) + jsonObject.getString("fl4"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mWindScaleCache.add(mContext.getString(R.string.str_fl) + jsonObject.getString("fl5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWeatherInfo.setWindScales(mWindScaleCache);
    }

    public WeatherInfo getWeatherInfo() {
        return mWeatherInfo;
    }

    public RealTimeInfo getRealTimeInfo() {
        return mRealTimeInfo;
    }

    /**
     * Builds five labels: "today", then the four weekdays after the given one. The "\n" is
     * appended because every Weeks value ends with one. An unmatched name counts as Monday, and
     * null gives "today" and four empty labels. Example: "星期六" (order 5) gives today, Sun, Mon,
     * Tue, Wed.
     */
    private String[] parserWeek(String week) {
        if (week != null) {
            String label = (week + "\n");
            int order = 0;
            Weeks[] items = Weeks.values();
            for (Weeks item : items) {
                if (label.equals(item.getDay())) {
                    order = item.ordinal();
                    break;
                }
            }

            String[] strings = new String[5];
            for (int i = 0; i < 5; i++) {
                if (i == 0) {
                    strings[0] = mContext.getResources().getString(R.string.str_today);
                    // Starting from the ordinal after today's makes weeks[1] the next day.
                    order = order + 1;
                } else {
                    // Wraps from Sunday (ordinal 6) back to Monday. For example, Saturday gives
                    // orders 6, 7→0, 1, 2.
                    if (order == 7) {
                        order = 0;
                    }
                    strings[i] = getWeek(order);
                    order = order + 1;
                }
            }
            return strings;
        }

        return new String[] {mContext.getResources().getString(R.string.str_today), "", "", "", ""};
    }

    /**
     * Maps 0 to 6 onto Weeks in declaration order, Mon to Sun. Any other value returns null.
     */
    private String getWeek(int order) {
        String value = null;
        switch (order) {
            case 0:
                value = Weeks.Mon.getDay();
                break;
            case 1:
                value = Weeks.Tue.getDay();
                break;
            case 2:
                value = Weeks.Wed.getDay();
                break;
            case 3:
                value = Weeks.Thu.getDay();
                break;
            case 4:
                value = Weeks.Fri.getDay();
                break;
            case 5:
                value = Weeks.Sat.getDay();
                break;
            case 6:
                value = Weeks.Sun.getDay();
                break;
        }
        return value;
    }


    /**
     * Declaration order matters: parserWeek uses ordinal() and getWeek uses the same 0 to 6 order.
     */
    public enum Weeks {
        Mon("星期一\n"), Tue("星期二\n"), Wed("星期三\n"), Thu("星期四\n"), Fri("星期五\n"), Sat("星期六\n"), Sun(
                "星期日\n");

        private String day;

        Weeks(String day) {
            this.day = day;
        }

        public String getDay() {
            return this.day;
        }
    }
}
