// Stand-in for Minecraft 1.20.4's BeaconBlockEntity (class_2580): the host sets its pyramid level
// and effects; method_38242 saves them as 1.20.4 does.
package net.minecraft;

public class class_2580 extends class_2586 {
    public int levels;
    public String primary;
    public String secondary;

    public class_2580(class_2338 pos, int levels, String primary, String secondary) {
        super(pos);
        this.levels = levels;
        this.primary = primary;
        this.secondary = secondary;
    }

    public class_2487 method_38242() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("Levels", levels);
        if (primary != null) nbt.method_10582("primary_effect", primary);
        if (secondary != null) nbt.method_10582("secondary_effect", secondary);
        return nbt;
    }
}
