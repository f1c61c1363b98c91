package sh.lilith.lilithpsp.jni;

/**
 * The JNI half that liblilithpsp.so (the game's native code) provides.
 */
public class JniBridge {
    public static native void initJNI();
}
