/*
 * Lets an Apache HttpClient send a DELETE request that carries a body. The base class accepts an
 * entity, while getMethod reports DELETE.
 */
package us.elrotro.conferenceapp2.network;

import java.net.URI;

import org.apache.http.annotation.NotThreadSafe;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A extension of {@link HttpEntityEnclosingRequestBase} that implements the HTTP DELETE method.
 */
@NotThreadSafe
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
    public static final String METHOD_NAME = "DELETE";

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

    public HttpDeleteWithBody(final String uri) {
        super();
        // URI.create throws IllegalArgumentException for a malformed string.
        setURI(URI.create(uri));
    }

    public HttpDeleteWithBody(final URI uri) {
        super();
        setURI(uri);
    }

    /**
     * Default constructor
     */
    public HttpDeleteWithBody() {
        super();
    }
}
