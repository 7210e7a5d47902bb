// Stand-in for Minecraft 1.20.4's ActionResult (class_1269): the one value the mod returns.
package net.minecraft;

/**
 * Has only this constant, unlike Minecraft's ActionResult, which also has success and failure
 * results.
 */
public enum class_1269 { field_5811 }
