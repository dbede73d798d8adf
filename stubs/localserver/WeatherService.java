/*
 * Stand-in (stubs/): the weather server for LocalServer. GET /weather?city=NAME answers the entry for
 * NAME (any case) from dataDir/weather.json, a JSON object of city name -> {"temp": Celsius,
 * "code": condition index, "interval": minutes}, with "city" added; no city or an unknown one
 * answers 404 (the stand-in cannot locate a client).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONObject;

final class WeatherService implements HttpHandler {
    private final LocalServer server;

    WeatherService(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String city = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("city=")) {
                city = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        JSONObject answer = null;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(server.dataFile("weather.json").toPath()), "UTF-8"));
            for (Iterator<String> it = data.keys(); city != null && it.hasNext(); ) {
                String name = it.next();
                if (name.equalsIgnoreCase(city)) {
                    answer = data.getJSONObject(name).put("city", name);
                }
            }
        } catch (Exception e) {
            // no data file: no city is known
        }
        if (answer == null) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            LocalServer.send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
        }
    }
}
