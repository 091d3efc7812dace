/*
 * A mutable error value that carries a code and a message, plus optional request, ad and material
 * ids. The constructors set the code, the message and the request id. The ad and material ids stay
 * null until their setters are called.
 */
package com.vivo.ad.model;

/** An error handed to the app: a code and a message, with the request, ad and material ids. */
public class AdError {
    private int errorCode;
    private String errorMsg;
    private String requestId;
    private String adId;
    private String materialsIds;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Reuses the two-argument constructor so the code and message are set in one place.
     */
    public AdError(int errorCode, String errorMsg, String requestId) {
        this(errorCode, errorMsg);
        this.requestId = requestId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getADID() {
        return adId;
    }

    public void setADID(String adId) {
        this.adId = adId;
    }

    public String getMaterialsIDs() {
        return materialsIds;
    }

    public void setMaterialsIDs(String materialsIds) {
        this.materialsIds = materialsIds;
    }

    @Override
    public String toString() {
        // Only the code and message go into the text, so logging this object never shows the
        // request, ad or material ids.
        return "AdError{code=" + errorCode + ", msg=" + errorMsg + "}";
    }
}
