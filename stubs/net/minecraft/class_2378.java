// Stand-in for Minecraft 1.20.4's Registry (class_2378): values by identifier.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final Map<class_2960, T> values = new HashMap<>();

    void add(String path, T value) { values.put(new class_2960("minecraft", path), value); }

    public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(values.get(id)); }
}
