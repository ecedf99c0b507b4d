/*
 * Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV), whose native library cannot run here: a real
 * key-value store under the names the app calls, the obfuscated ones included (m = initialize,
 * p = mmkvWithID, d/g/e/a/b = decodeInt/String/Long/Bool, i/k/j = encode int/String/long).
 * One file per store id under <filesDir>/mmkv, rewritten on every change and read again after
 * each initialize. Like MMKV it is also a SharedPreferences and its own Editor.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each store's entries in an in-memory HashMap that the constructor fills from the store
 * file, and on each change writes the whole map with Java object serialization to a ".tmp" file
 * that is then renamed over the store file, unlike MMKV, which keeps its data in a memory-mapped
 * file through its native library, so files written by either one cannot be read by the other.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    private static File rootDir;
    private static final Map<String, MMKV> stores = new HashMap<>();

    private final File file;
    private final HashMap<String, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                values.putAll((Map<String, Object>) in.readObject());
            } catch (Exception e) {
                values.clear();
            }
        }
    }

    /** initialize(context): sets the root dir; stores are read again from their files. */
    public static synchronized String m(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
        stores.clear();
        return rootDir.getAbsolutePath();
    }

    /** mmkvWithID(id) */
    public static synchronized MMKV p(String id) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = stores.get(id);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, id));
            stores.put(id, kv);
        }
        return kv;
    }

    public static MMKV defaultMMKV() {
        return p("mmkv.default");
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    private synchronized boolean put(String key, Object value) {
        if (value == null) values.remove(key); else values.put(key, value);
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(values);
        } catch (Exception e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public String decodeString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public int d(int defaultValue, String key) {
        return decodeInt(key, defaultValue);
    }

    public String g(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public long e(long defaultValue, String key) {
        return decodeLong(key, defaultValue);
    }

    public boolean a(String key) {
        return decodeBool(key, false);
    }

    public boolean b(String key, boolean defaultValue) {
        return decodeBool(key, defaultValue);
    }

    public boolean i(int value, String key) {
        return encode(key, value);
    }

    public boolean k(String key, String value) {
        return encode(key, value);
    }

    public boolean j(long value, String key) {
        return encode(key, value);
    }

    // SharedPreferences
    @Override public synchronized Map<String, ?> getAll() { return new HashMap<>(values); }
    @Override public String getString(String key, String defValue) { return decodeString(key, defValue); }
    @SuppressWarnings("unchecked")
    @Override public Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = get(key);
        return v instanceof Set ? (Set<String>) v : defValues;
    }
    @Override public int getInt(String key, int defValue) { return decodeInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return decodeLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).floatValue() : defValue;
    }
    @Override public boolean getBoolean(String key, boolean defValue) { return decodeBool(key, defValue); }
    @Override public boolean contains(String key) { return get(key) != null; }
    @Override public Editor edit() { return this; }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    // SharedPreferences.Editor: every change is written at once
    @Override public Editor putString(String key, String value) { put(key, value); return this; }
    @Override public Editor putStringSet(String key, Set<String> values) {
        put(key, values == null ? null : new HashSet<>(values));
        return this;
    }
    @Override public Editor putInt(String key, int value) { put(key, value); return this; }
    @Override public Editor putLong(String key, long value) { put(key, value); return this; }
    @Override public Editor putFloat(String key, float value) { put(key, value); return this; }
    @Override public Editor putBoolean(String key, boolean value) { put(key, value); return this; }
    @Override public Editor remove(String key) { put(key, null); return this; }
    @Override public synchronized Editor clear() {
        values.clear();
        put("", null);
        return this;
    }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
