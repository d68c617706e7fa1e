/*
 * Part of the stand-in server (not part of the app): answers for api.skydata.example, the weather
 * SDK's (cn.com.dallanor) API. Request bodies arrive XOR'd (DecStr), answers go back XOR'd:
 *   POST /area/geo      {longitude, latitude, ...} -> {"status":"SUCCESS","data":{"areaId","nameZh"}}
 *                       of the nearest city ({"status":"FAIL"} without usable coordinates); kept (geos())
 *   POST /smartWeather  {"method":"uuid"} -> a new 15-digit user id, unique per call
 *   POST /app/log       an error report: kept in memory (reports()) -> {"status":"SUCCESS"}
 * Any other path or method is a 404.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class SkyApiHandler implements HttpHandler {

    /** The next user id: 15 digits, counted up from the start time so that each call gets its own. */
    private final AtomicLong nextUserId = new AtomicLong(100000000000000L + System.currentTimeMillis());
    private final List<String> reports = new CopyOnWriteArrayList<String>();
    private final List<String> userIds = new CopyOnWriteArrayList<String>();
    private final List<String> geos = new CopyOnWriteArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String body = SkyFeedHandler.unxor(StandInServer.read(exchange.getRequestBody()));
        String answer = null;
        if ("/area/geo".equals(path)) {
            geos.add(body);
            answer = geo(body);
        } else if ("/smartWeather".equals(path)) {
            if ("uuid".equals(JsonParser.parseString(body).getAsJsonObject().get("method").getAsString())) {
                answer = String.valueOf(nextUserId.getAndIncrement());
                userIds.add(answer);
            }
        } else if ("/app/log".equals(path)) {
            reports.add(body);
            answer = "{\"status\":\"SUCCESS\"}";
        }
        if (answer == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.send(exchange, 200, "application/octet-stream", SkyFeedHandler.xor(answer));
        }
    }

    private String geo(String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject city;
        try {
            city = SkyFeedHandler.nearest(Double.parseDouble(request.get("longitude").getAsString()),
                    Double.parseDouble(request.get("latitude").getAsString()));
        } catch (RuntimeException e) {
            city = null;
        }
        JsonObject answer = new JsonObject();
        if (city == null) {
            answer.addProperty("status", "FAIL");
            return answer.toString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("areaId", city.get("id").getAsString());
        data.addProperty("nameZh", city.get("name").getAsString());
        answer.addProperty("status", "SUCCESS");
        answer.add("data", data);
        return answer.toString();
    }

    /** The error reports received (their JSON), oldest first. */
    public List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** The area requests received (their JSON), oldest first. */
    public List<String> geos() {
        return new ArrayList<String>(geos);
    }

    /** The user ids handed out, oldest first. */
    public List<String> userIds() {
        return new ArrayList<String>(userIds);
    }
}
