/*
 * Part of the stand-in server (not part of the app): answers for msg.push-service.example, the weather
 * SDK's (cn.com.dallanor) push server:
 *   POST /gpns/msg/get with the XOR'd text "|userId|lon,lat|validIds|appKey|" -> XOR'd
 *   {"s":1,"d":[{id, e, title, content}...]}: the warnings in skydata.json of the city nearest lon,lat
 *   whose ids are not among validIds (comma-separated); {"s":0} when there are none.
 * The texts asked are kept in memory (asks()). Any other path is a 404.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushMsgHandler implements HttpHandler {

    private final List<String> asks = new CopyOnWriteArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/gpns/msg/get".equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String ask = SkyFeedHandler.unxor(StandInServer.read(exchange.getRequestBody()));
        asks.add(ask);
        String[] parts = ask.split("\\|", -1);
        JsonArray d = new JsonArray();
        if (parts.length >= 4) {
            JsonObject data = SkyFeedHandler.data();
            JsonObject city = null;
            try {
                String[] lonLat = parts[2].split(",");
                city = SkyFeedHandler.nearest(Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]));
            } catch (RuntimeException e) {
                city = null;
            }
            JsonArray warnings = city == null ? null : data.getAsJsonObject("warnings").getAsJsonArray(city.get("id").getAsString());
            List<String> valid = Arrays.asList(parts[3].split(","));
            if (warnings != null) {
                for (JsonElement warning : warnings) {
                    if (!valid.contains(warning.getAsJsonObject().get("id").getAsString())) {
                        d.add(warning);
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("s", d.size() == 0 ? 0 : 1);
        if (d.size() > 0) {
            answer.add("d", d);
        }
        StandInServer.send(exchange, 200, "application/octet-stream", SkyFeedHandler.xor(answer.toString()));
    }

    /** The texts the push service sent, oldest first. */
    public List<String> asks() {
        return new ArrayList<String>(asks);
    }
}
