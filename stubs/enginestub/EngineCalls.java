package enginestub;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the engine stand-in (stubs/libPool.c), not of the game: reads the calls the stand-in
 * engine received, in order, each as "name(arguments)", and sets the number a named engine method
 * answers in place of its plain answer.
 */
public final class EngineCalls {
    static {
        System.loadLibrary("Pool");
    }

    private EngineCalls() {}

    private static native String[] calls();

    /** Forgets the calls received so far and every answer set. */
    public static native void clear();

    public static native void answer(String method, double value);

    public static List<String> all() {
        return Arrays.asList(calls());
    }
}
