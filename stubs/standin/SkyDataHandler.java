/*
 * Part of the stand-in server (not part of the app): answers for data.provider.example, the weather
 * SDK's (cn.com.dallanor) several-cities feed:
 *   /cwapidata/??{lang}/{id1}.html,{lang}/{id2}.html?uk=...  the XOR(gzip(JSON)) weather of each city
 *   in order (as feed.skydata.example gives it), concatenated; the reply header "lengthn" holds their
 *   byte lengths, comma-separated. An unknown city, language or path is a 404.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SkyDataHandler implements HttpHandler {

    private static final Pattern PART = Pattern.compile("(zh_cn|en)/(\\d+)\\.html");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!"/cwapidata/".equals(exchange.getRequestURI().getPath()) || query == null || !query.startsWith("?")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        // the query is "?{lang}/{id}.html,...?uk=..."
        String list = query.substring(1).split("\\?")[0];
        JsonObject data = SkyFeedHandler.data();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        StringBuilder lengthn = new StringBuilder();
        for (String part : list.split(",")) {
            Matcher m = PART.matcher(part);
            JsonObject weather = m.matches() ? SkyFeedHandler.weather(data, m.group(1), m.group(2)) : null;
            if (weather == null) {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] enc = SkyFeedHandler.enc(weather.toString());
            body.write(enc);
            lengthn.append(lengthn.length() == 0 ? "" : ",").append(enc.length);
        }
        exchange.getResponseHeaders().set("lengthn", lengthn.toString());
        StandInServer.send(exchange, 200, "application/octet-stream", body.toByteArray());
    }
}
