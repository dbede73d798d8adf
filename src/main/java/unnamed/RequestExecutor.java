/*
 * Sends one ServerRequest as a POST and turns the answer into a ServerResponse for a
 * RequestCallback. send builds the body through buildBody, optionally gzips it, writes it, and
 * reads the reply only on HTTP 200 before parsing. Any exception goes to onFailure alone;
 * otherwise onResponse gets the status, the Error-Code header and the parsed body. execute runs
 * this on the shared ThreadPool or on the caller's thread.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

/**
 * Posts a ServerRequest's flatbuffer body to its server URL and hands the answer, parsed by the
 * parser, to the callback. async runs it on the thread pool, otherwise on the caller's thread.
 */
public final class RequestExecutor<T> {
    private final ServerRequest request;
    private final BufferRequest parser;
    private final boolean async;

    /**
     * The bound on P makes the parser a BufferRequest whose parse result is a T, which the
     * unchecked cast in send relies on; context is not kept.
     */
    public <P extends BufferRequest & TypedRequest<T>> RequestExecutor(Context context, ServerRequest request, P parser, boolean async) {
        this.request = request;
        this.parser = parser;
        this.async = async;
    }

    public void execute(final RequestCallback<T> callback) {
        if (async) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    send(callback);
                }
            });
        } else {
            send(callback);
        }
    }

    @SuppressWarnings("unchecked")
    private void send(RequestCallback<T> callback) {
        ServerResponse<T> response;
        try {
            TableBuilder builder = new TableBuilder();
            // A disabled request, or a buildBody that returns false, becomes an exception, so the
            // caller gets onFailure naming the request instead of a silent no-op.
            if (!request.isEnabled() || !request.buildBody(builder)) {
                throw new IllegalStateException("request not sent: " + request.name);
            }
            byte[] body = builder.toBytes();
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getServerUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (request.getExtraHeader() != null) {
                conn.setRequestProperty("Extra", request.getExtraHeader());
            }
            if (request.isCompressed()) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(body);
                gzip.close();
                body = zipped.toByteArray();
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int httpCode = conn.getResponseCode();
            T parsed = null;
            if (httpCode == 200) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                // An empty 200 body leaves parsed null, the same as a non-200 status.
                if (bytes.size() > 0) {
                    parsed = (T) parser.parse(ByteBuffer.wrap(bytes.toByteArray()));
                }
            }
            // A missing Error-Code header gives 0.
            response = new ServerResponse<>(httpCode, conn.getHeaderFieldInt("Error-Code", 0), parsed);
            conn.disconnect();
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        // onResponse is called outside the try, so an exception thrown by the callback itself is
        // not passed back through onFailure.
        callback.onResponse(response);
    }
}
