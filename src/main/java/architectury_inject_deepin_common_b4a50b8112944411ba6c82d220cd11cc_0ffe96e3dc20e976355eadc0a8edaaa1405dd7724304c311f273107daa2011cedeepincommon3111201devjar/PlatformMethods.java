/*
 * Reports the fixed string "fabric" as the current platform target for any caller that asks.
 */
package architectury_inject_deepin_common_b4a50b8112944411ba6c82d220cd11cc_0ffe96e3dc20e976355eadc0a8edaaa1405dd7724304c311f273107daa2011cedeepincommon3111201devjar;

@SuppressWarnings("all")
public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
