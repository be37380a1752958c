/*
 * Central static settings for the app (naming, API version, platform, store, production flag, an
 * optional server read from the clubfour.server system property) plus two helpers: one reports
 * device details and one returns a fixed app version.
 */
package com.ixtarel.clubfour;

import android.annotation.SuppressLint;
import android.os.Build;

import com.google.gson.JsonObject;

public class FCConfig {
	public static String	APP_NAME = "Club4";
	public static String	APP_DOMAIN = "4club";
	public static String	DOMAIN = ".biz";
	public static boolean APP1 = false;
	public static Integer API_VERSION = 3;
	public static String PLATFORM = "android";
	public static String	STORE = "play";
	public static boolean	PROD_MODE = true;
	// Base URL of the backend (e.g. http://127.0.0.1:8080); when set, every address the app builds points there
	public static String	SERVER = System.getProperty("clubfour.server");
	
	static boolean		PRINT = true;
    //Utils
    @SuppressLint("HardwareIds")
    public static JsonObject getDeviceInfo(){
        // Copies Android Build fields into a Gson object under fixed keys; sdkVersion and time go
        // in as JSON numbers and every other value as a string.
        JsonObject json = new JsonObject();
        json.addProperty("systemVersion", Build.VERSION.RELEASE);
        json.addProperty("sdkVersion", Build.VERSION.SDK_INT);

        json.addProperty("board", Build.BOARD);
        json.addProperty("bootloader", Build.BOOTLOADER);
        json.addProperty("brand", Build.BRAND);
        json.addProperty("device", Build.DEVICE);
        json.addProperty("fingerprint", Build.FINGERPRINT);
        json.addProperty("hardware", Build.HARDWARE);
        json.addProperty("host", Build.HOST);
        json.addProperty("id", Build.ID);
        json.addProperty("manufacturer", Build.MANUFACTURER);
        json.addProperty("model", Build.MODEL);
        json.addProperty("product", Build.PRODUCT);
        json.addProperty("serial", Build.SERIAL);
        json.addProperty("tags", Build.TAGS);
        json.addProperty("time", Build.TIME);
        json.addProperty("type", Build.TYPE);
        json.addProperty("user", Build.USER);

        return json;
    }
	
	public static String appVersion(){
		return appVersion;
	}

    /**
     * Returned by appVersion(); as a static final string constant it already holds its value the
     * first time appVersion() runs.
     */
    private final static String appVersion = "1.0.22";
}
