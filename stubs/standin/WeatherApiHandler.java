/*
 * Part of the stand-in server (not part of the app): answers for wthrcdn.etouch.cn, the weather API
 * of the main screen. GET /WeatherApi?city=NAME or ?citykey=ID (UTF-8, percent-encoded) gives the
 * city's weather from cities.json as text/xml <resp> (city, updatetime, wendu, fengli, shidu,
 * fengxiang, environment and alarm where the city has them, forecast with one weather per day dated
 * from today, zhishus). An unknown name or id gives <resp><error>…</error></resp>. A city listed
 * without weather data (拉萨 in cities.json) cannot be answered: the handler fails and the server
 * replies 500.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherApiHandler implements HttpHandler {

    private static final String WEEK = "一二三四五六日";

    /** The decoded queries asked, in order ("citykey=101010200", "city=北京"). */
    public final List<String> asked = new CopyOnWriteArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/WeatherApi".equals(exchange.getRequestURI().getPath())) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String key = query.containsKey("citykey") ? "citykey" : "city";
        String value = query.get(key);
        asked.add(key + "=" + value);
        JsonObject city = null;
        for (JsonElement element : JsonParser.parseString(StandInServer.data("cities.json")).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (value != null && value.equals(entry.get("citykey".equals(key) ? "id" : "name").getAsString())) {
                city = entry;
                break;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resp>");
        if (city == null) {
            element(xml, "error", "没有找到城市：" + value);
        } else {
            JsonObject weather = city.getAsJsonObject("weather");
            if (weather == null) {
                throw new IllegalStateException("no weather data for " + value);
            }
            element(xml, "city", city.get("name").getAsString());
            for (String name : new String[] { "updatetime", "wendu", "fengli", "shidu", "fengxiang" }) {
                element(xml, name, weather.get(name).getAsString());
            }
            for (String part : new String[] { "environment", "alarm" }) {
                if (weather.has(part)) {
                    xml.append('<').append(part).append('>');
                    for (Map.Entry<String, JsonElement> field : weather.getAsJsonObject(part).entrySet()) {
                        element(xml, field.getKey(), field.getValue().getAsString());
                    }
                    xml.append("</").append(part).append('>');
                }
            }
            xml.append("<forecast>");
            JsonArray days = weather.getAsJsonArray("forecast");
            LocalDate date = LocalDate.now();
            for (int i = 0; i < days.size(); i++, date = date.plusDays(1)) {
                JsonObject day = days.get(i).getAsJsonObject();
                xml.append("<weather>");
                element(xml, "date", date.getDayOfMonth() + "日星期" + WEEK.charAt(date.getDayOfWeek().getValue() - 1));
                element(xml, "high", "高温 " + day.get("high").getAsString() + "℃");
                element(xml, "low", "低温 " + day.get("low").getAsString() + "℃");
                for (String half : new String[] { "day", "night" }) {
                    JsonObject part = day.getAsJsonObject(half);
                    xml.append('<').append(half).append('>');
                    for (String name : new String[] { "type", "fengxiang", "fengli" }) {
                        element(xml, name, part.get(name).getAsString());
                    }
                    xml.append("</").append(half).append('>');
                }
                xml.append("</weather>");
            }
            xml.append("</forecast><zhishus>");
            for (JsonElement item : weather.getAsJsonArray("zhishus")) {
                JsonObject zhishu = item.getAsJsonObject();
                xml.append("<zhishu>");
                for (String name : new String[] { "name", "value", "detail" }) {
                    element(xml, name, zhishu.get(name).getAsString());
                }
                xml.append("</zhishu>");
            }
            xml.append("</zhishus>");
        }
        xml.append("</resp>");
        StandInServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }
}
