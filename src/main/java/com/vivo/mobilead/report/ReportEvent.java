package com.vivo.mobilead.report;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** One report: a URL to call, with the ids and the JSON body that go with it. */
public class ReportEvent {
    /** The type of a third-party tracking URL, which is sent as it is. */
    public static final int TYPE_THIRD_PARTY = 1;

    private final String url;
    private final String source;
    private String requestId;
    private String posId;
    private String jsonBody;
    private int type;

    public ReportEvent(String url, String source) {
        this.url = url;
        this.source = source;
    }

    /** base?k=v&k=v with each key and value URL-encoded; a null value is sent empty. */
    public static String buildUrl(String base, Map<String, String> params) {
        StringBuilder url = new StringBuilder(base);
        char separator = base.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return source + " report type " + type + " pos " + posId + ": " + url
                + (jsonBody == null ? "" : " " + jsonBody);
    }
}
