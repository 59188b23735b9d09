/*
 * Carries one HTTP answer from the network layer to its callers; the ETag and the modified flag
 * are set after construction.
 */
package us.elrotro.conferenceapp2.model;

/**
 * A server's answer: the status code, the body, its ETag and whether it differs from the copy
 * named by the ETag sent (false only for 304).
 */
public class ServerResponseModel {
    private int statusCode;
    private String body;
    private String etag;
    /**
     * Starts as true, so a response counts as modified unless setModified(false) records a 304.
     * etag stays null until setEtag is called.
     */
    private boolean modified = true;

    public ServerResponseModel(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
