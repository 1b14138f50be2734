// Stand-in for Xiaomi's ad mediation SDK, an ad service that can't be had here: only what the
// com.ad.mi adapter calls. An error the stand-in reports.
package com.xiaomi.ad.mediation;

public class MMAdError {
    public static final int NO_FILL = 1;//no ad was put in for the tag id
    public static final int NO_CONTAINER = 2;//a splash load without a container

    public int errorCode;
    public String externalErrorCode = "";
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
