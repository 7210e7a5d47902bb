// Stand-in for Minecraft 1.20.4's ServerPlayNetworkHandler (class_3244): the connected player.
package net.minecraft;

public record class_3244(class_3222 method_32311) {}
