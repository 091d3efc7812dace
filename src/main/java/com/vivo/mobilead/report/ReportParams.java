package com.vivo.mobilead.report;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON body of a request outcome report. */
public class ReportParams {
    private String source;
    private String code;
    private String status;
    private String message;

    public void setSource(String source) {
        this.source = source;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The body, or null when it cannot be built. */
    public JSONObject toJson() {
        try {
            return new JSONObject().put("source", source).put("code", code)
                    .put("status", status).put("message", message);
        } catch (JSONException e) {
            return null;
        }
    }
}
