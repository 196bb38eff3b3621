/*
 * Keeps one section's settings in insertion order and exposes the DNS-related keys. A key that is
 * missing gives null.
 */
package cc.caltevo.major.iniResolve;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 规则文件的一个段：key = value 设置。DNS 段的键为 dns、type、over-tcp
 */
public class Leaf {
    private final Map<String, String> values = new LinkedHashMap<>();

    void put(String key, String value) {
        values.put(key, value);
    }

    public String getDns() {
        return values.get("dns");
    }

    public String getDnsType() {
        return values.get("type");
    }

    public boolean isOverTcp() {
        // A missing value, or any value other than "true" in any case, gives false.
        return Boolean.parseBoolean(values.get("over-tcp"));
    }
}
