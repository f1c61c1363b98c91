/*
 * Fixed SDK version values; login saves VERSION_CODE to shared preferences.
 */
package sh.lilith.lilithforum;

/**
 * SDK version information
 */

final public class SdkVersion {
    public static final String VERSION_NAME = "1.8.8";
    public static final int VERSION_CODE = 1008008;
}
