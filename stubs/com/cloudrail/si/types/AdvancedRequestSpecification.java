// Stand-in for CloudRail's AdvancedRequestSpecification (com.cloudrail.si, the cloud-storage SDK; not served
// here): a raw request to a service's own API, answered by the stand-in services.
package com.cloudrail.si.types;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AdvancedRequestSpecification {

    private final String url;
    private String method = "GET";
    private Map<String, String> headers = new HashMap<>();
    private InputStream body;

    public AdvancedRequestSpecification(String url) {
        this.url = url;
    }

    /** The url is a whole address, not one below the service's base address. */
    public void disableBaseUrl() {
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setBodyAsString(String body) {
        this.body = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
    }

    public void setBodyAsStream(InputStream body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public InputStream getBody() {
        return body;
    }
}
