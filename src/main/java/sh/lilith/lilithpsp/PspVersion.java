package sh.lilith.lilithpsp;

public final class PspVersion {
    public static final String VERSION_NAME = "1.1.6";
    /**
     * Matches VERSION_NAME read as major*1000000 + minor*1000 + patch: 1.1.6 gives 1001006. Keep
     * both in step.
     */
    public static final int VERSION_CODE = 1001006;
}
