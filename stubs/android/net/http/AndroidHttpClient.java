/*
 * Stand-in (stubs/): android.net.http.AndroidHttpClient is not in android-all 35 and not served.
 * Only the members the app calls (newInstance, execute, close), handed on to Apache httpclient.
 * android-all's old org.apache.http classes break httpclient's SSLConnectionSocketFactory, so
 * https gets a small socket factory of its own (JDK TLS, host name checked).
 */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Passes each request to an Apache httpclient built by newInstance; close releases it.
 */
public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        ConnectionSocketFactory tls = new PlainConnectionSocketFactory() {
            @Override
            public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote,
                    InetSocketAddress local, HttpContext context) throws IOException {
                Socket plain = super.connectSocket(timeout, sock, host, remote, local, context);
                SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(plain, host.getHostName(), remote.getPort(), true);
                SSLParameters params = ssl.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(params);
                ssl.startHandshake();
                return ssl;
            }
        };
        // Unlike the platform class, which sets 60-second timeouts, this stub sets no timeouts,
        // and its basic manager lends out only one connection at a time.
        return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent)
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", tls).build()))
                .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
