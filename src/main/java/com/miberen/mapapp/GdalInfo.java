/*
 * Holds the outcome of reading a raster's info: the parsed JSON, an error flag and message, and
 * whether the raster needs RGB expansion. Several getters are aliases: hasMessage of hasError,
 * getMessage of getErrorMessage and getInfoJson of getJson.
 */
package com.miberen.mapapp;

import org.json.JSONObject;

/**
 * What GDAL tells of a raster (GdalDefsInstaller.parseSourceInfo): the info JSON of the native
 * getInfo/getSourceInfo, whether its first band has a palette, and whether it failed.
 */
public class GdalInfo {

    private boolean error;
    private boolean hasPalette;
    private JSONObject sourceInfo;
    private String errorMessage;

    public void setError(boolean error) {
        this.error = error;
    }

    public void setHasPalette(boolean hasPalette) {
        this.hasPalette = hasPalette;
    }

    public void setSourceInfo(JSONObject sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return error;
    }

    public boolean hasMessage() {
        return hasError();
    }

    /**
     * The message of a JSON parse failure, else the "error" text that GDAL reported.
     */
    public String getErrorMessage() {
        // An explicit message wins. With no message and no JSON the result is null, and with JSON
        // that has no "error" key, optString returns its null fallback.
        if (errorMessage != null || sourceInfo == null) return errorMessage;
        return sourceInfo.optString("error", null);
    }

    public String getMessage() {
        return getErrorMessage();
    }

    public JSONObject getJson() {
        return sourceInfo;
    }

    public JSONObject getInfoJson() {
        return getJson();
    }

    /**
     * A paletted raster is expanded to RGB before it is warped.
     */
    public boolean needsRgbExpand() {
        return hasPalette;
    }
}
