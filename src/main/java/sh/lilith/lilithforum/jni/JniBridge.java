package sh.lilith.lilithforum.jni;

/**
 * Java half of the bridge to liblilithforum.so; the game's native library implements it.
 */
public class JniBridge {
    public static native void initJNI();
}
