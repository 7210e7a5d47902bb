// Stand-in for Minecraft 1.20.4's NbtCompound (class_2487): int and string tags.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> tags = new HashMap<>();

    public boolean method_10545(String key) { return tags.containsKey(key); }
    public int method_10550(String key) { return tags.get(key) instanceof Integer i ? i : 0; }
    public String method_10558(String key) { return tags.get(key) instanceof String s ? s : ""; }
    public void method_10569(String key, int value) { tags.put(key, value); }
    public void method_10582(String key, String value) { tags.put(key, value); }
}
