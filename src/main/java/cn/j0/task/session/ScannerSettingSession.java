/*
 * Persists one scanner configuration of seven integer options in the private
 * "scanner_setting_session" preferences. saveScannerSetting packs all seven into a string-valued
 * map and stores it as a single JSON text under one key, so the options are always written
 * together and each save overwrites the previous set. Each getter reloads and parses that whole
 * JSON text and returns its own entry as an int, or -1 when nothing has been saved.
 * hasScannerSetting tells callers whether a set exists before they read it.
 */
package cn.j0.task.session;

import android.content.Context;
import android.content.SharedPreferences;

import cn.j0.task.BaseApplication;
import cn.j0.task.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class ScannerSettingSession {
    //文件名称
    private static final String SESSION_SCANNER_SETTING_NAME = "scanner_setting_session";

    /**
     * The single preference key that holds the JSON map; the seven keys below are entries inside
     * that map, not preference keys.
     */
    private static final String SESSION_SCANNER_SETTING_KEY = "key_session_scanner_setting";
    private static final String PAGE_SIZE_KEY = "key_page_size";
    private static final String COLOR_MODE_KEY = "key_color_mode";
    private static final String IMAGE_QUALITY_KEY = "key_image_quality";
    private static final String BRIGHTNESS_KEY = "key_brightness";
    private static final String SCANNING_SIDE_KEY = "key_scanning_side";
    private static final String BLANK_REMOVE_KEY = "key_blank_remove";
    private static final String COMPRESSION_KEY = "key_compression";

    private static ScannerSettingSession instance = new ScannerSettingSession();

    private ScannerSettingSession() {
    }

    public synchronized static ScannerSettingSession getInstance() {
        return instance;
    }

    private SharedPreferences getSharedPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(SESSION_SCANNER_SETTING_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once saveScannerSetting has committed at least once, since it is the only method here
     * that writes this key.
     */
    public boolean hasScannerSetting() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.contains(SESSION_SCANNER_SETTING_KEY);
    }


    public void saveScannerSetting(
            int pageSize,
            int colorMode,
            int imageQuality,
            int brightness,
            int scanningSide,
            int blankRemove,
            int compression
    ) {
        // Values go in as decimal strings, so brightness 3 is stored as "3" and each getter has to
        // parse it back.
        Map<String, String> map = new HashMap<>();
        //纸张大小
        map.put(PAGE_SIZE_KEY, String.valueOf(pageSize));
        //彩色模式
        map.put(COLOR_MODE_KEY, String.valueOf(colorMode));
        //扫描图质
        map.put(IMAGE_QUALITY_KEY, String.valueOf(imageQuality));
        //亮度
        map.put(BRIGHTNESS_KEY, String.valueOf(brightness));
        //扫描面
        map.put(SCANNING_SIDE_KEY, String.valueOf(scanningSide));
        //空白页去除
        map.put(BLANK_REMOVE_KEY, String.valueOf(blankRemove));
        //扫描图压缩
        map.put(COMPRESSION_KEY, String.valueOf(compression));

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SESSION_SCANNER_SETTING_KEY, JsonUtil.toJSONString(map));
        // commit blocks until the write finishes and replaces the whole previously stored map.
        editor.commit();
    }

    /**
     * Returns -1 when nothing is stored, so a saved page size of -1 reads the same as no setting.
     * The entry is read through toString and parsed with Integer.parseInt, and a map written by
     * saveScannerSetting always holds it.
     */
    public int getPageSize() {
        Map<String, String> map;
        String json;
        SharedPreferences sharedPreferences = getSharedPreferences();
        json = sharedPreferences.getString(SESSION_SCANNER_SETTING_KEY, null);
        if (json == null || "".equals(json)) {
            return -1;
        }
        map = JsonUtil.deSerialize(json, Map.class);
        return Integer.parseInt(map.get(PAGE_SIZE_KEY).toString());
    }

    /**
     * Same read path as getPageSize, for the colour-mode entry; each call deserialises the full
     * map again.
     */
    public int getColorMode() {
        Map<String, String> map;
        String json;
        SharedPreferences sharedPreferences = getSharedPreferences();
        json = sharedPreferences.getString(SESSION_SCANNER_SETTING_KEY, null);
        if (json == null || "".equals(json)) {
            return -1;
        }
        map = JsonUtil.deSerialize(json, Map.class);
        return Integer.parseInt(map.get(COLOR_MODE_KEY).toString());
    }

    /**
     * Same parse and -1 default as getPageSize, for image quality.
     */
    public int getImageQuality() {
        Map<String, String> map;
        String json;
        SharedPreferences sharedPreferences = getSharedPreferences();
        json = sharedPreferences.getString(SESSION_SCANNER_SETTING_KEY, null);
        if (json == null || "".equals(json)) {
            return -1;
        }
        map = JsonUtil.deSerialize(json, Map.class);
        return Integer.parseInt(map.get(IMAGE_QUALITY_KEY).toString());
    }

    /**
     * Same parse and -1 default as getPageSize, for brightness.
     */
    public int getBrightness() {
        Map<String, String> map;
        String json;
        SharedPreferences sharedPreferences = getSharedPreferences();
        json = sharedPreferences.getString(SESSION_SCANNER_SETTING_KEY, null);
        if (json == null || "".equals(json)) {
            return -1;
        }
        map = JsonUtil.deSerialize(json, Map.class);
        return Integer.parseInt(map.get(BRIGHTNESS_KEY).toString());
    }

    /**
     * Same parse and -1 default as getPageSize, for the scanning side.
     */
    public int getScanningSide() {
        Map<String, String> map;
        String json;
        SharedPreferences sharedPreferences = getSharedPreferences();
        json = sharedPreferences.getString(SESSION_SCANNER_SETTING_KEY, null);
        if (json == null || "".equals(json)) {
            return -1;
        }
        map = JsonUtil.deSerialize(json, Map.class);
        return Integer.parseInt(map.get(SCANNING_SIDE_KEY).toString());
    }

    /**
     * Same parse and -1 default as getPageSize, for blank-page removal.
     */
    public int getBlankRemove() {
        Map<String, String> map;
        String json;
        SharedPreferences sharedPreferences = getSharedPreferences();
        json = sharedPreferences.getString(SESSION_SCANNER_SETTING_KEY, null);
        if (json == null || "".equals(json)) {
            return -1;
        }
        map = JsonUtil.deSerialize(json, Map.class);
        return Integer.parseInt(map.get(BLANK_REMOVE_KEY).toString());
    }

    /**
     * Same parse and -1 default as getPageSize, for compression.
     */
    public int getCompression() {
        Map<String, String> map;
        String json;
        SharedPreferences sharedPreferences = getSharedPreferences();
        json = sharedPreferences.getString(SESSION_SCANNER_SETTING_KEY, null);
        if (json == null || "".equals(json)) {
            return -1;
        }
        map = JsonUtil.deSerialize(json, Map.class);
        return Integer.parseInt(map.get(COMPRESSION_KEY).toString());
    }
}
