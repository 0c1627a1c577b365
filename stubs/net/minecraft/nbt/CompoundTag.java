// Stand-in for Minecraft 1.20.1 (the host, not served here): typed values by key, shown as SNBT.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    /**
     * Keys keep insertion order in this stub, while the game's CompoundTag holds its tags in a
     * hash map.
     */
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void m_128405_(String key, int value) { tags.put(key, value); }
    public void m_128350_(String key, float value) { tags.put(key, value); }
    public void m_128359_(String key, String value) { tags.put(key, value); }
    public void m_128379_(String key, boolean value) { tags.put(key, value); }

    public int m_128451_(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }
    public float m_128457_(String key) { return tags.get(key) instanceof Number n ? n.floatValue() : 0.0f; }
    public String m_128461_(String key) { return tags.get(key) instanceof String s ? s : ""; }
    public boolean m_128471_(String key) { return tags.get(key) instanceof Boolean b && b; }
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** {Key:1,Key:1.0f,Key:"text",Key:true} */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        tags.forEach((key, value) -> {
            if (text.length() > 1) text.append(',');
            text.append(key).append(':').append(value instanceof String s ? '"' + s.replaceAll("([\"\\\\])", "\\\\$1") + '"'
                    : value instanceof Float ? value + "f" : value);
        });
        return text.append('}').toString();
    }
}
