package dorrarix.util;

/**
 * Key/value store of simple settings.
 */
public interface DataStore {

    boolean containsKey(String key);

    String getString(String key, String def);

    void putString(String key, String value);

    /**
     * Removes the entry for this key.
     */
    void remove(String key);

    /**
     * Removes all entries.
     */
    void clear();

    void putBoolean(String key, Boolean value);

    Boolean getBoolean(String key, boolean def);

    Boolean contains(String key);

    void putInt(String key, int value);

    int getInt(String key, int def);

    void putLong(String key, long value);

    long getLong(String key, long def);
}
