/*
 * Stand-in for android.net.http.AndroidHttpClient, which android-all no longer has: an Apache
 * HttpClient (the served HttpClient 4.5) with the given user agent that, like the platform's,
 * hands response bodies on as they come (a gzipped body stays gzipped), with the members that
 * the app calls.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

public final class AndroidHttpClient {

    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        client = HttpClients.custom()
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
