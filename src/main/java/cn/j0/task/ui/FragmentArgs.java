package cn.j0.task.ui;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 打开 Fragment 时传入的参数，由 FragmentContainerActivity 转成 Fragment 的 getArguments()
 */
public class FragmentArgs implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The args travel inside an Intent as one Serializable extra, so every value must be
     * Serializable itself (String, boxed primitives, Serializable beans).
     */
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void add(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Puts each value under its key with the Bundle type that matches it, so the fragment reads
     * it back with getString, getBoolean, getInt, getSerializable, ...
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                throw new IllegalArgumentException("FragmentArgs value is not Serializable, key = " + key);
            }
        }
        return bundle;
    }
}
