/*
 * Carries one ad request from the caller through a network adapter. The constructor fixes id,
 * position name and code, and values holds extra string settings that getValue, getIntValue and
 * getSubstyle read. Each status method sets its field and writes one LogUtil line under tag
 * ADParam through log. The load and open failure paths share setFailure, so both fill the same
 * four fields. splashTrack writes under the same tag for splash events that have no ADParam.
 */
package com.brilavan.ad.common;

import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

/**
 * One ad request made by the caller. The network adapters report each load, open, show, click and
 * close event on it; each is logged and left on the public fields for the caller to read.
 */
public class ADParam {

    /**
     * These event names are used only by splashTrack; an ADParam records its own events in its
     * fields.
     */
    public enum EVENTStatus {
        LOADFAIL, LOADDATAFAIL, LOADSUCC, SHOW, CLICKED, CLOSE
    }

    public int id;
    public String positionName;
    public String code;
    public HashMap<String, String> values = new HashMap<>();
    public boolean dataLoaded;
    /**
     * loadStatus is empty until a load outcome arrives, so callers poll isEmpty() to learn that
     * loading finished either way.
     */
    public String loadStatus = "";//"success" or "fail"
    public String openStatus = "";//"success" or "fail"
    /**
     * The four failure fields keep the latest load or open failure, and no success method clears
     * them.
     */
    public String failCode = "";
    public String failMsg = "";
    public String platformCode = "";
    public String platformMsg = "";
    public boolean shown;
    public boolean clicked;
    public boolean closed;
    public boolean nativeDataClosed;

    public ADParam(int id, String positionName, String code) {
        this.id = id;
        this.positionName = positionName;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getCode() {
        return code;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * -1 when the value is unset or not a number.
     */
    public int getIntValue(String key) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing key lands in
            // the same catch: "1" gives 1, while "x" or an unset key gives -1.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getSubstyle() {
        return getIntValue("subStyle");
    }

    public void setStatusLoadFail(String code, String msg, String platformCode, String platformMsg) {
        loadStatus = "fail";
        setFailure("load fail", code, msg, platformCode, platformMsg);
    }

    public void setStatusLoadSuccess() {
        loadStatus = "success";
        log("load success");
    }

    /**
     * dataLoaded is a separate flag from loadStatus, and setStatusLoadSuccess does not touch it.
     */
    public void onDataLoaded() {
        dataLoaded = true;
        log("data loaded");
    }

    public void openFail(String code, String msg, String platformCode, String platformMsg) {
        openStatus = "fail";
        setFailure("open fail", code, msg, platformCode, platformMsg);
    }

    public void openFail(String code, String msg) {
        // A failure with no network detail logs empty platformCode and platformMsg.
        openFail(code, msg, "", "");
    }

    public void openSuccess() {
        openStatus = "success";
        log("open success");
    }

    public void onADShow() {
        shown = true;
        log("show");
    }

    public void onClicked() {
        clicked = true;
        log("clicked");
    }

    public void setStatusClosed() {
        closed = true;
        log("closed");
    }

    public void setNativeDataClosedStatus() {
        nativeDataClosed = true;
        log("native data closed");
    }

    /**
     * A preload-mode splash event, which has no ADParam of its own.
     */
    public static void splashTrack(String platform, EVENTStatus status, String code) {
        // This line shares the ADParam tag with every per-request event. For example, status SHOW
        // with code c logs "splashTrack <platform> SHOW code=c".
        LogUtil.i("ADParam", "splashTrack " + platform + " " + status + " code=" + code);
    }

    private void setFailure(String event, String code, String msg, String platformCode, String platformMsg) {
        failCode = code;
        failMsg = msg;
        this.platformCode = platformCode;
        this.platformMsg = platformMsg;
        log(event + " code=" + code + ",msg=" + msg + ",platformCode=" + platformCode + ",platformMsg=" + platformMsg);
    }

    private void log(String event) {
        // For new ADParam(2, "plaque", "mi-feed-1"), onADShow logs
        // "id=2,position=plaque,code=mi-feed-1 show".
        LogUtil.i("ADParam", "id=" + id + ",position=" + positionName + ",code=" + code + " " + event);
    }
}
