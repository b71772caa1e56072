/*
 * Stores query parameters where one key may hold several values. Each key maps to an ordered map
 * keyed by an insertion counter shared by all keys. get returns a key's first value as text, and
 * "" when the key is missing.
 */
package app.router;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ParsedQuery {
    private final Map<String, Map<Integer, Object>> params;
    /**
     * A value of -1 turns the limit check in put off.
     */
    private int maxCount = -1;
    private int count = 0;
    /**
     * Shared across keys, so one key's indices can have gaps: put("a",1), put("b",2), put("a",3)
     * gives a to {0:1, 2:3} and b to {1:2}.
     */
    private int index = 0;

    public ParsedQuery() {
        this.params = new LinkedHashMap<>();
    }

    /**
     * 简单类型
     */
    private boolean isPrimitiveValue(Object object) {
        // Null counts as accepted here, and put then stores it as "".
        return object == null
                || object instanceof String
                || object instanceof Integer
                || object instanceof Long
                || object instanceof Boolean
                || object instanceof Float
                || object instanceof Double
                || object instanceof Character
                || object instanceof Byte
                || object instanceof Short;
    }

    /**
     * 添加参数
     *
     * @param key   参数名
     * @param value 参数值,必须是简单类型,比如:String,Integer,Long 等,不接受Collection
     */
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (!isPrimitiveValue(value)) {
            throw new IllegalArgumentException("Please use value which is primitive type like: String,Integer,Long and so on. But not Collection !");
        }

        // The count grows before the limit test, so a put that throws still leaves count raised. A
        // non-simple value throws earlier, without counting.
        count++;
        if (maxCount > -1 && count > maxCount) {
            throw new IllegalStateException("parameters.maxCountFail: " + maxCount);
        }

        Map<Integer, Object> list = params.get(key);
        if (list == null) {
            list = new LinkedHashMap<>(1);
            params.put(key, list);
        }

        // Later puts to the same key append instead of replacing, so get keeps returning the first
        // value stored.
        list.put(index++, value == null ? "" : value);
    }

    public String get(String key) {
        Map<Integer,Object> values = params.get(key);
        if (values != null) {
            if (values.size() == 0) {
                return "";
            } else {
                // Takes the earliest-inserted value, because the inner map is a LinkedHashMap. A
                // stored string "null" is then reported as "".
                String v = values.values().iterator().next().toString();
                if (null == v|| "null".equals(v)) {
                    v = "";
                }
                return v;
            }
        } else {
            return "";
        }
    }

    /**
     * A live view of the key set, in order of each key's first put.
     */
    public Set<String> keys(){
        return params.keySet();
    }
}
