/*
 * Part of the stand-in server (not part of the app): answers for feed.skydata.example, the data feed
 * of the weather SDK (cn.com.dallanor), from skydata.json (cities.json gives the cities' ids, names
 * and coordinates):
 *   /cwapidata/{lang}/{id}.html    one city's weather in the SDK's keys (t, c, l, f, i, k, and w: its
 *                                  warnings, the entries that PushMsgHandler serves)
 *   /adisubdata/{lang}/{id}.html   its media {c, r, s, v}
 *   /cityclimate/{lang}/{id}.html  its monthly climate (month, average high and low, rain)
 *   /adinews/{channel}/{n}.html    page n of the channel's news list, or the article whose id is n
 * Each answer is XOR(gzip(JSON)) made with the SDK's own ZipStr and DecStr; an unknown language,
 * city, page, article or path is a 404. The helpers here serve the other SDK hosts too.
 */
package standin;

import cn.com.dallanor.util.DecStr;
import cn.com.dallanor.util.ZipStr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SkyFeedHandler implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/(cwapidata|adisubdata|cityclimate|adinews)/([^/]+)/([^/]+)\\.html");
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
    /** News items on one page of a channel's list. */
    private static final int PAGE_SIZE = 2;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        JsonObject answer = null;
        if (m.matches()) {
            JsonObject data = data();
            String kind = m.group(1);
            if ("adinews".equals(kind)) {
                answer = news(data, m.group(2), m.group(3));
            } else if ("zh_cn".equals(m.group(2)) || "en".equals(m.group(2))) {
                if ("cwapidata".equals(kind)) {
                    answer = weather(data, m.group(2), m.group(3));
                } else if ("adisubdata".equals(kind)) {
                    answer = media(data, m.group(2), m.group(3));
                } else {
                    answer = climate(data, m.group(2), m.group(3));
                }
            }
        }
        if (answer == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.send(exchange, 200, "application/octet-stream", enc(answer.toString()));
        }
    }

    /** One city's weather in the SDK's keys; null for an unknown city or one without weather. */
    static JsonObject weather(JsonObject data, String lang, String id) throws IOException {
        JsonObject own = data.getAsJsonObject("weather").getAsJsonObject(id);
        JsonObject c = cityInfo(data, lang, id);
        if (own == null || c == null) {
            return null;
        }
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd", Locale.US);
        ymd.setTimeZone(CHINA);
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE", "en".equals(lang) ? Locale.ENGLISH : Locale.CHINA);
        weekday.setTimeZone(CHINA);
        Calendar day = Calendar.getInstance(CHINA);
        String today = ymd.format(day.getTime());
        JsonArray t = new JsonArray();
        for (int i = 0; i < 7; i++) {
            JsonObject date = new JsonObject();
            date.addProperty("t1", ymd.format(day.getTime()));
            date.addProperty("t4", weekday.format(day.getTime()));
            t.add(date);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject f = new JsonObject();
        f.addProperty("f0", today + own.get("f0").getAsString());
        f.add("f1", own.get("f1"));
        JsonObject answer = new JsonObject();
        answer.add("t", t);
        answer.add("c", c);
        answer.add("l", own.get("l"));
        answer.add("f", f);
        answer.add("i", own.get("i"));
        answer.add("k", own.get("k"));
        JsonArray w = data.getAsJsonObject("warnings").getAsJsonArray(id);
        answer.add("w", w == null ? new JsonArray() : w);
        return answer;
    }

    private static JsonObject media(JsonObject data, String lang, String id) throws IOException {
        JsonObject own = data.getAsJsonObject("media").getAsJsonObject(id);
        JsonObject c = cityInfo(data, lang, id);
        if (own == null || c == null) {
            return null;
        }
        JsonObject answer = own.deepCopy();
        answer.add("c", c);
        return answer;
    }

    private static JsonObject climate(JsonObject data, String lang, String id) throws IOException {
        JsonArray rows = data.getAsJsonObject("climate").getAsJsonArray(id);
        JsonObject c = cityInfo(data, lang, id);
        if (rows == null || c == null) {
            return null;
        }
        JsonArray months = new JsonArray();
        for (JsonElement row : rows) {
            JsonArray r = row.getAsJsonArray();
            JsonObject month = new JsonObject();
            month.add("month", r.get(0));
            month.add("high", r.get(1));
            month.add("low", r.get(2));
            month.add("rain", r.get(3));
            months.add(month);
        }
        c.add("months", months);
        return c;
    }

    private static JsonObject news(JsonObject data, String channel, String n) {
        JsonArray items = data.getAsJsonObject("news").getAsJsonArray(channel);
        if (items == null) {
            return null;
        }
        if (!n.matches("\\d+")) {
            for (JsonElement item : items) {
                if (n.equals(item.getAsJsonObject().get("id").getAsString())) {
                    return item.getAsJsonObject();
                }
            }
            return null;
        }
        int page = Integer.parseInt(n);
        int pages = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (page < 1 || page > pages) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            JsonObject item = items.get(i).getAsJsonObject().deepCopy();
            item.remove("text");
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("pages", pages);
        answer.add("list", list);
        return answer;
    }

    /** {c1 id, c3 name} in the language asked for; null for an unknown city. */
    private static JsonObject cityInfo(JsonObject data, String lang, String id) throws IOException {
        JsonObject city = null;
        for (JsonElement element : cities()) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                city = element.getAsJsonObject();
            }
        }
        if (city == null) {
            return null;
        }
        JsonObject english = data.getAsJsonObject("name_en");
        JsonObject c = new JsonObject();
        c.addProperty("c1", id);
        c.addProperty("c3", "en".equals(lang) && english.has(id)
                ? english.get(id).getAsString() : city.get("name").getAsString());
        return c;
    }

    static JsonObject data() throws IOException {
        return JsonParser.parseString(StandInServer.data("skydata.json")).getAsJsonObject();
    }

    /** The cities with id, name, lat and lon (cities.json, shared with WeatherApiHandler). */
    static JsonArray cities() throws IOException {
        return JsonParser.parseString(StandInServer.data("cities.json")).getAsJsonArray();
    }

    /** The city nearest to the given coordinates. */
    static JsonObject nearest(double lon, double lat) throws IOException {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : cities()) {
            JsonObject city = element.getAsJsonObject();
            double dLat = city.get("lat").getAsDouble() - lat;
            double dLon = (city.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLon * dLon;
            if (d < best) {
                best = d;
                nearest = city;
            }
        }
        return nearest;
    }

    /** XOR(gzip(text)), the SDK's feed encoding. */
    static byte[] enc(String text) throws IOException {
        return DecStr.encrypt(ZipStr.compress(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** XOR(text), the encoding of the SDK's posts and their answers. */
    static byte[] xor(String text) {
        return DecStr.encrypt(text.getBytes(StandardCharsets.UTF_8));
    }

    static String unxor(byte[] body) {
        return new String(DecStr.decrypt(body), StandardCharsets.UTF_8);
    }
}
