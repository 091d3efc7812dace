package com.vivo.ad.model;

/** The mark that a fetch puts on each ad it returns. */
public class AdMarkInfo {
    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
