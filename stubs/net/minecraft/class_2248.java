// Stand-in for Minecraft 1.20.4's Block (class_2248): one state, with its light opacity.
package net.minecraft;

public class class_2248 {
    final int opacity;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(int opacity) { this.opacity = opacity; }

    public class_2680 method_9564() { return defaultState; }
}
