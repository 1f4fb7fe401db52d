/*
 * Reads and writes app settings in one shared preferences file named config, through a lazily
 * created singleton. getAppConfig(Context) must be called first, because it also opens the
 * preferences that every other method uses. The typed setters commit each value at once. Named
 * helpers wrap them for version update data, share keys, a boot flag and message counters, and
 * they store the booleans as the strings "true" or "false".
 */
package com.ralsadex.recipe.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsadex.base.utils.StringUtils;

public class AppConfig {
    public static final String CONF_VERSION_UPDATE="newVersionUpdate";
    public static final String CONF_APP_NEW_VERSION = "appNewVersion";
    public static final String CONF_APP_NEW_VERSION_APK_URL = "appAPKURL";
    public static final String CONF_APP_NEW_VERSION_UPDATE_INFO = "updateinfo";
    public static final String CONF_BOOT = "isBootRun";
    public static final String CONF_SINA_SHARE_KEY = "sinaShareKey";
    public static final String CONF_WCHAT_SHARE_KEY="wChatShareKey"; //微信id
    public static final String FILE_NAME = "config";
    public static final String NEW_MESSAGE_NUM = "newMessageNum";
    public static final String CONF_APP_NEW_MESSAGE_ID = "newMessageID";
    public static final int MODE = Context.MODE_APPEND;
    private static AppConfig appConfig;
    private static SharedPreferences shared;
    private String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private String SIAN_APP_ID = "YOUR_SINA_APP_KEY";

    private AppConfig() {
    }

    /**
     * The Context is used only on the first call; later calls return the same object, still bound
     * to the preferences opened then, whatever context they pass.
     */
    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            shared = context.getSharedPreferences(FILE_NAME, MODE);
        }
        return appConfig;
    }

    /**
     * 保存APK URL
     */
    public void setAppAPKURL(String downLoadUrl) {
        setStringData(CONF_APP_NEW_VERSION_APK_URL, downLoadUrl);
    }

    public String getAppAPKURL() {
        return getStringData(CONF_APP_NEW_VERSION_APK_URL, "");
    }

    /**
     * 保存updateinfo
     */
    public void setUpdateinfo(String info) {
        setStringData(CONF_APP_NEW_VERSION_UPDATE_INFO, info);
    }

    public String getUpdateinfo() {
        return getStringData(CONF_APP_NEW_VERSION_UPDATE_INFO, "");
    }

    /**
     * 保存新版本号码
     */
    public void setAppNewVersion(String newVersionCode) {
        setStringData(CONF_APP_NEW_VERSION, newVersionCode);
    }

    public String getAppNewVersion() {
        // Before any version has been saved this reads "1.0".
        return getStringData(CONF_APP_NEW_VERSION, "1.0");
    }

    /**
     * 保存启动标记
     */
    public void setBootRun(boolean bootRun) {
        // The flag is saved as a string, so this key must be read back through getBootRun or
        // getStringData, not getBooleanData, since the preferences getBoolean throws
        // ClassCastException on a string value.
        setStringData(CONF_BOOT, String.valueOf(bootRun));
    }

    /**
     * 获取启动标记
     */
    public boolean getBootRun() {
        // StringUtils.toBool turns the stored text back into a boolean; with nothing saved, the
        // default "false" is parsed.
        return StringUtils.toBool(getStringData(CONF_BOOT, "false"));
    }

    /**
     * 是否有新版本
     */
    public boolean getNewVersionUpdate() {
        return StringUtils.toBool(getStringData(CONF_VERSION_UPDATE, "false"));
    }

    public void setNewVersionUpdate(boolean newVersion) {
        setStringData(CONF_VERSION_UPDATE, String.valueOf(newVersion));
    }

    public String getSinaKey() {
        // Falls back to the SIAN_APP_ID field when no key has been saved with setSinaKey.
        return getStringData(CONF_SINA_SHARE_KEY, SIAN_APP_ID);
    }

    public void setSinaKey(String key) {
        setStringData(CONF_SINA_SHARE_KEY, key);
    }

    public String getWchatKey() {
        // Falls back to WX_APP_ID until setWchatKey stores a key.
        return getStringData(CONF_WCHAT_SHARE_KEY, WX_APP_ID);
    }

    public void setWchatKey(String key) {
        setStringData(CONF_WCHAT_SHARE_KEY, key);
    }

    /**
     * 保存String配置信息
     */
    public void setStringData(String name, String value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(name, value);
        // commit writes synchronously and returns whether the write succeeded, which is ignored
        // here.
        editor.commit();// 最后要通过commit提交更改
        editor.clear();
    }

    /**
     * 获取String配置信息
     */
    public String getStringData(String name, String defaultvalue) {
        return shared.getString(name, defaultvalue);
    }

    /**
     * 保存int配置信息
     */
    public void setIntData(String name, int value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(name, value);
        editor.commit();// 最后要通过commit提交更改
        editor.clear();
    }

    /**
     * 获取int配置信息
     */
    public int getIntData(String name) {
        // Missing keys read as 0, so a stored 0 and an absent value cannot be told apart.
        return shared.getInt(name, 0);
    }

    /**
     * 保存long配置信息
     */
    public void setLongData(String name, long value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong(name, value);
        editor.commit();// 最后要通过commit提交更改
        editor.clear();
    }

    /**
     * 获取long配置信息
     */
    public long getLongData(String name) {
        return shared.getLong(name, 0);
    }

    /**
     * 保存boolean配置信息
     */
    public void setBooleanData(String name, boolean value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(name, value);
        editor.commit();// 最后要通过commit提交更改
        editor.clear();
    }

    /**
     * 获取boolean配置信息
     */
    public boolean getBooleanData(String name) {
        // Missing keys read as false; the two-argument overload lets the caller choose the
        // default.
        return shared.getBoolean(name, false);
    }

    /**
     * 获取boolean配置信息
     */
    public boolean getBooleanData(String name, boolean defaultvalue) {
        return shared.getBoolean(name, defaultvalue);
    }

    public void setNewMessage(int msg) {
        // Stores the count as an int under NEW_MESSAGE_NUM; getNewMessage returns 0 until one is
        // saved.
        setIntData(NEW_MESSAGE_NUM, msg);
    }

    public int getNewMessage() {
        return getIntData(NEW_MESSAGE_NUM);
    }

    public void setMessageID(int ID) {
        // Stored via setIntData, so getMessageID reads 0 when no ID has been set.
        setIntData(CONF_APP_NEW_MESSAGE_ID, ID);
    }

    public int getMessageID() {
        return getIntData(CONF_APP_NEW_MESSAGE_ID);
    }
}
