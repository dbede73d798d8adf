/*
 * Stand-in (stubs/): the news server of the news home and reader, for LocalServer. Answers from the
 * data files in dataDir/news/:
 *   GET /news/list?category=C&count=N              list_C.json [{id,title,summary,url,image}] -> {"news":[first N]}
 *   GET /news/recommend?category=C&count=N&title=T recommend_C.json [...] -> {"news":[first N not titled T]}
 *   GET /news/article/NAME                          articles/NAME, as HTML
 *   GET /news/share?url=U                           302 to U (the article's share page)
 * A missing data file answers 404. Not part of the app.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class NewsService implements HttpHandler {
    private final LocalServer server;

    NewsService(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (path.startsWith("/news/article/")) {
            File file = server.dataFile("news/articles/" + new File(path).getName());
            byte[] page = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            LocalServer.send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
            return;
        }
        if (path.equals("/news/share") && q.containsKey("url")) {
            exchange.getResponseHeaders().set("Location", q.get("url"));
            LocalServer.send(exchange, 302, null, new byte[0]);
            return;
        }
        String name = path.equals("/news/list") ? "list_" : path.equals("/news/recommend") ? "recommend_" : null;
        File file = name == null ? null : server.dataFile("news/" + name + q.get("category") + ".json");
        if (file == null || !file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            JSONArray news = new JSONArray();
            int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : all.length();
            for (int i = 0; i < all.length() && news.length() < count; i++) {
                JSONObject item = all.getJSONObject(i);
                if (!item.optString("title").equals(q.get("title"))) {
                    news.put(item);
                }
            }
            LocalServer.send(exchange, 200, "application/json", new JSONObject().put("news", news).toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            LocalServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }
}
