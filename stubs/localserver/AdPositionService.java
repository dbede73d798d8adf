/*
 * Stand-in (stubs/) for the ad service's position server (POST /adpos): the body is Base64 of
 * AES/ECB/PKCS5 (key = the app's PositionRequest.PID) of the JSON PositionRequest.toJson writes;
 * the answer, encrypted the same way, lists the positions asked for that dataDir/ad_positions.json
 * knows:
 *   {"code": 0, "message": "SUCCESS", "expireTime": 3600,
 *    "positions": {"menu_bar_ad": {"value": "unit-1", "expireTime": 600}, "slot&&0": {"value": "a"}}}
 * code and message (the service's status, default 0 and SUCCESS) and expireTime are passed on.
 * Without the file the server answers 404. Not part of the app.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdPositionService implements HttpHandler {
    private static final String KEY = "cbLtz2agOi1GkuAG";

    private final LocalServer server;

    AdPositionService(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = server.dataFile("ad_positions.json");
        if (!file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try {
            SecretKeySpec key = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String body = new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8).trim();
            JSONObject request = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8));
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject known = data.optJSONObject("positions");
            JSONArray asked = request.optJSONArray("positions");
            JSONArray positions = new JSONArray();
            for (int i = 0; asked != null && i < asked.length(); i++) {
                String name = asked.getJSONObject(i).optString("name");
                JSONObject entry = known == null ? null : known.optJSONObject(name);
                if (entry != null) {
                    JSONObject p = new JSONObject().put("name", name).put("value", entry.optString("value"));
                    if (entry.has("expireTime")) {
                        p.put("expireTime", entry.getLong("expireTime"));
                    }
                    positions.put(p);
                }
            }
            JSONObject answer = new JSONObject()
                    .put("code", data.optInt("code", 0))
                    .put("message", data.optString("message", "SUCCESS"))
                    .put("data", new JSONObject().put("expireTime", data.optLong("expireTime", 3600)).put("positions", positions));
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] sealed = cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8));
            LocalServer.send(exchange, 200, "text/plain", Base64.getEncoder().encode(sealed));
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
