/*
 * Global debug switch held in one static flag; print writes to standard output and the DebugWindow
 * only while the flag is on.
 */
package jp.quadevex.gtibuilder.util;

/**
 * デバッグモードの状態を持ち、デバッグ用の出力を行います。
 */
public class Debug {

    /**
     * Off by default, so print does nothing until setDebug(true).
     */
    private static boolean debug = false;

    private Debug() {
    }

    public static void setDebug(boolean b) {
        debug = b;
    }

    public static boolean isDebuging() {
        return debug;
    }

    /**
     * デバッグ中なら標準出力とデバッグウィンドウのOutputに書き出します。
     */
    public static void print(Object o) {
        if (!debug) return;
        System.out.println(o);
        DebugWindow.addText(o + "\n");
    }
}
