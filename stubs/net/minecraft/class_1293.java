// Stand-in for Minecraft 1.20.4's StatusEffectInstance (class_1293); the host's tick counts its
// duration down.
package net.minecraft;

public class class_1293 {
    private final class_1291 type;
    private final int amplifier;
    int duration;

    /**
     * The three flags are ignored here; Minecraft's instance keeps them.
     */
    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1291 method_5579() { return type; }
    public int method_5584() { return duration; }
    public int method_5578() { return amplifier; }
}
