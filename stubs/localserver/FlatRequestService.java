/*
 * Stand-in (stubs/) for the flatbuffer request server (POST /flat): the app's ServerRequests
 * (RequestExecutor) send a flatbuffer root {0: info table {0: request name, 1: records}, 1: string},
 * optionally gzip'd. The answer is the table SearchResponse/PromotionResponse read:
 * {0: log id, 1: int code, 3: {0: string, 1: string}}.
 *
 * "Url_Check": slot 1 is the PayloadCipher text (Base64 of IV + AES/CBC under the shared key) of
 * Base64 flatbuffer {0: host}. Types come from dataDir/url_hosts.txt, one "host type" a line
 * (# starts a comment); the host or any subdomain of it gets that type (2 or 3), others 1. The
 * answer is code 1 and {0: host, 1: type}. Without url_hosts.txt the server answers 500.
 *
 * "Browser_Promotion": slot 1 is the md5 the app holds. The answer's
 * text is dataDir/promotions.json as is, the JSON PromotionLoader.parsePromotion reads:
 *   {"md5": "v1", "info": {"home_weather": [{"type": "1", "name": "..", "pkg": "..",
 *     "opimgs": ["http://127.0.0.1:18080/files/a.png"], "url": "..", "bgimg": "..", "time": "..",
 *     "fcls": "..", "scls": "..", "ldes": "..", "sdes": "..", "gpurl": "..", "apkurl": ".."}],
 *     "lock": [..], "home_search": [..], "notify": [..]}}
 * answered with code 0 and {0: that text}; when the md5 sent equals the file's "md5" the answer is
 * code 10001 (unchanged) without text. Without promotions.json the server answers 404.
 * Other names: 200 with header Error-Code 1. Not part of the app.
 */
package localserver;

import com.google.flatbuffers.FlatBufferBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class FlatRequestService implements HttpHandler {
    /** The key the app shares with this server (the app's CipherConstants.cipherKey). */
    private static final String SHARED_KEY = "s6Vq2LwT9mKd4XcR";

    private final LocalServer server;

    FlatRequestService(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = LocalServer.readBody(exchange);
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        ByteBuffer bb = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        int root = bb.getInt(0);
        String name = string(bb, field(bb, table(bb, field(bb, root, 4)), 4));
        String text = string(bb, field(bb, root, 6));
        if ("Url_Check".equals(name)) {
            checkUrl(exchange, text);
        } else if ("Browser_Promotion".equals(name)) {
            promotion(exchange, text);
        } else {
            exchange.getResponseHeaders().set("Error-Code", "1");
            LocalServer.send(exchange, 200, null, new byte[0]);
        }
    }

    private void checkUrl(HttpExchange exchange, String payload) throws IOException {
        File hosts = server.dataFile("url_hosts.txt");
        if (!hosts.isFile()) {
            LocalServer.send(exchange, 500, "text/plain", "no host list".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data;
        try {
            byte[] sealed = Base64.getDecoder().decode(payload);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SHARED_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(sealed, 16)));
            data = Base64.getDecoder().decode(cipher.doFinal(sealed, 16, sealed.length - 16));
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        String host = string(bb, field(bb, bb.getInt(0), 4));
        String type = "1";
        for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            if (parts.length == 2 && host != null && (host.equals(parts[0]) || host.endsWith("." + parts[0]))) {
                type = parts[1];
            }
        }
        LocalServer.send(exchange, 200, "application/octet-stream", answer(null, 1, host, type));
    }

    private void promotion(HttpExchange exchange, String md5) throws IOException {
        File file = server.dataFile("promotions.json");
        if (!file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"md5\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        String logId = UUID.randomUUID().toString();
        boolean unchanged = md5 != null && !md5.isEmpty() && m.find() && md5.equals(m.group(1));
        byte[] out = unchanged ? answer(logId, 10001, null, null) : answer(logId, 0, json, null);
        LocalServer.send(exchange, 200, "application/octet-stream", out);
    }

    private static byte[] answer(String logId, int code, String first, String second) {
        FlatBufferBuilder b = new FlatBufferBuilder(1024);
        int nested = 0;
        if (first != null) {
            int f = b.createString(first);
            int s = second == null ? 0 : b.createString(second);
            b.startTable(2);
            b.addOffset(0, f, 0);
            b.addOffset(1, s, 0);
            nested = b.endTable();
        }
        int log = logId == null ? 0 : b.createString(logId);
        b.startTable(4);
        b.addOffset(0, log, 0);
        b.addInt(code);
        b.slot(1);
        b.addOffset(3, nested, 0);
        b.finish(b.endTable());
        return b.sizedByteArray();
    }

    /** Absolute position of the field with vtable offset vt, or 0 when absent. */
    private static int field(ByteBuffer bb, int table, int vt) {
        int vtable = table - bb.getInt(table);
        int rel = vt < bb.getShort(vtable) ? bb.getShort(vtable + vt) : 0;
        return rel == 0 ? 0 : table + rel;
    }

    private static int table(ByteBuffer bb, int pos) {
        return pos + bb.getInt(pos);
    }

    private static String string(ByteBuffer bb, int pos) {
        if (pos == 0) {
            return null;
        }
        int start = table(bb, pos);
        return new String(bb.array(), start + 4, bb.getInt(start), StandardCharsets.UTF_8);
    }
}
