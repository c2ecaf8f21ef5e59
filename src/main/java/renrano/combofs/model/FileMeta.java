/*
 * Mutable string map of file metadata. add returns the same instance so calls can chain, a
 * repeated key keeps its last value, and getData exposes the live map.
 */
package renrano.combofs.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件元数据
 */
public class FileMeta {

    private final Map<String, String> data = new HashMap<>();

    public static FileMeta build() {
        return new FileMeta();
    }

    public FileMeta add(String key, String value) {
        data.put(key, value);
        return this;
    }

    public Map<String, String> getData() {
        return data;
    }
}
