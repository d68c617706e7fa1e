/*
 * Part of the stand-in server (not part of the app): answers for api.example, the update check of
 * com.wellelor.parameter.UpdateChecker.
 *   GET /api/update/{productKey}/{verCode} -> {"version":{"code","app_name","url","log"}}, the
 *   product's latest version (highest code) from products.json; 404 for an unknown product.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpdateHandler implements HttpHandler {

    private static final Pattern UPDATE = Pattern.compile("/api/update/([^/]+)/(\\d+)");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = UPDATE.matcher(exchange.getRequestURI().getPath());
        JsonObject products = JsonParser.parseString(StandInServer.data("products.json")).getAsJsonObject();
        JsonArray versions = m.matches() && products.has(m.group(1)) ? products.getAsJsonArray(m.group(1)) : null;
        if (versions == null || versions.size() == 0) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject latest = null;
        for (JsonElement v : versions) {
            if (latest == null || v.getAsJsonObject().get("code").getAsInt() > latest.get("code").getAsInt()) {
                latest = v.getAsJsonObject();
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("version", latest);
        StandInServer.send(exchange, 200, "application/json; charset=utf-8",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
