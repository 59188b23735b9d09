/*
 * Holds the three results of a successful configuration download together, so whoever reads the
 * stream can later close the client that still owns the connection. The fields are set once and
 * have no setters.
 */
package us.elrotro.conferenceapp2.configuration;

import android.net.http.AndroidHttpClient;

import java.io.InputStream;

/**
 * A configuration download that answered 200: the still open client, the body stream and the
 * ETag. Whoever reads the stream closes the client afterwards.
 */
public class ConfigurationResponse {
    private AndroidHttpClient client;
    private InputStream stream;
    private String etag;

    public ConfigurationResponse(AndroidHttpClient client, InputStream stream, String etag) {
        this.client = client;
        this.stream = stream;
        this.etag = etag;
    }

    public AndroidHttpClient getClient() {
        return client;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getEtag() {
        return etag;
    }
}
