/*
 * Stand-in for android.net.http.AndroidHttpClient, which android-all no longer has: an Apache
 * HttpClient (the served HttpClient 4.5) with the given user agent that, like the platform's,
 * hands response bodies on as they come (a gzipped body stays gzipped), with the members that
 * the app calls. It speaks plain HTTP only: the Android runtime's own org.apache.http.conn.ssl
 * classes stand before HttpClient 4.5's, whose TLS socket factory can't load beside them.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

public final class AndroidHttpClient {

    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        // No timeouts or redirect setting are given, so HttpClient's defaults hold: it follows
        // redirects and has no time limit, whereas the platform class returns redirects and times
        // out after a minute.
        client = HttpClients.custom()
                .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build()))
                .setUserAgent(userAgent)
                .disableContentCompression()
                .useSystemProperties()
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // nothing is left to release
        }
    }
}
