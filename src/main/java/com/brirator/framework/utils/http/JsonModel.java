/*
 * Maps a JSON response envelope with an integer code, a message and a free-form data element, and
 * builds the common request fields. genRequestJsonObject copies device and app values from
 * SysConfig into snake_case keys. isSuccess treats code 0 as success, and the data accessors
 * return null instead of throwing when data is missing or has another JSON shape.
 */
package com.brirator.framework.utils.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.brirator.framework.utils.SysConfig;

public class JsonModel {

    /**
     * A response without a code field leaves this at 0, which isSuccess counts as success.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private JsonElement data;


    public static JsonObject genRequestJsonObject() {
        // Each call reads SysConfig anew; addProperty stores a null string as JSON null, so keys
        // are present even when a value is missing.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", SysConfig.getDeviceId());
        jsonObject.addProperty("imei", SysConfig.getImei());
        jsonObject.addProperty("imsi", SysConfig.getImsi());
        jsonObject.addProperty("model", SysConfig.getModel());
        jsonObject.addProperty("os_ver", SysConfig.getOSVersion());
        jsonObject.addProperty("pac_name", SysConfig.getPackageName());
        // The "ver" field carries the version name, not the version code.
        jsonObject.addProperty("ver", SysConfig.getVersionName());
        jsonObject.addProperty("app_id", SysConfig.getAppid());
        jsonObject.addProperty("project_id", SysConfig.getProjectId());
        jsonObject.addProperty("channel_id", SysConfig.getChannelId());
        return jsonObject;
    }


    public boolean isSuccess() {
        return code == 0;
    }


    public int getCode() {
        return code;
    }


    public String getMsg() {
        return msg;
    }


    public JsonElement getData() {
        return data;
    }


    /**
     * getAsJsonObject throws when data is an array, a primitive or JSON null, and the catch turns
     * that into null.
     */
    public JsonObject getDataAsJsonObject() {
        if (data != null) {
            try {
                return data.getAsJsonObject();
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }


    /**
     * Same rule as getDataAsJsonObject, with null for any data that is not an array.
     */
    public JsonArray getDataAsJsonArray() {
        if (data != null) {
            try {
                return data.getAsJsonArray();
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }
}
