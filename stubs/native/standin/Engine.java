/*
 * Reads what the native game engine's stand-in (stubs/native/brirator.c, libbrirator) received:
 * each call of a void native method, in order, as "name(arg,arg,...)". Strings stand as they are,
 * null as "null", other objects by their toString(); nativeInit starts the record afresh.
 */
package standin;

import java.util.Arrays;
import java.util.List;

public final class Engine {
    static {
        System.loadLibrary("brirator");
    }

    private Engine() {
    }

    /** The calls received since the engine started or since the last clear(), oldest first. */
    public static List<String> received() {
        return Arrays.asList(calls());
    }

    public static native void clear();

    private static native String[] calls();
}
