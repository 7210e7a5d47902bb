// Stand-in for Minecraft 1.20.4's Entity (class_1297): identity, place and permission level.
package net.minecraft;

import java.util.UUID;

/**
 * The permission level is a plain field here, while for a server player the game reads it from the
 * server's operator list.
 */
public class class_1297 {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    public class_3218 world;
    public double x, y, z;
    public int permissionLevel;

    public class_1297(String name, class_3218 world, double x, double y, double z) {
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID method_5667() { return uuid; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public class_1937 method_37908() { return world; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public boolean method_5687(int level) { return permissionLevel >= level; }
}
