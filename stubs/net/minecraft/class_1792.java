// Stand-in for Minecraft 1.20.4's Item (class_1792): its registry path and mining speed.
package net.minecraft;

public class class_1792 {
    private final String path;
    final float miningSpeed;

    public class_1792(String path, float miningSpeed) {
        this.path = path;
        this.miningSpeed = miningSpeed;
    }

    public String method_7876() { return "item.minecraft." + path; }

    @Override
    public String toString() { return path; }
}
